/*
 * Reads policy trace log lines into SmTraceLine objects and, when buffering is on, reorders them
 * by time before handing them out. readNext either parses straight from the reader or tops up a
 * LinkedList buffer through checkBuffer and addToList. addToList inserts out-of-order lines at
 * their sorted place and counts them. Format header lines found while reading replace the current
 * line format. A static precise-time-format-bug flag, shared by all readers, is copied into each
 * format built from a string.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.LinkedList;

public class PolicyTraceLogReader extends TraceLogReader_Abstract implements TraceLogReader
{

	static public PolicyTraceLogReader getBufferedReader(BufferedReader in)
	{
		return new PolicyTraceLogReader(in);
	}

	static public PolicyTraceLogReader getBufferedReader(BufferedReader in, File file)
	{
		return new PolicyTraceLogReader(in,file);
	}

	
	/**
	 * Supplies a new instance of this reader type to the base class.
	 */
	protected TraceLogReader buildReader_Internal()
	{
		TraceLogReader logReader = new PolicyTraceLogReader();
		return logReader;
	}
	
	
	/**
	 * Always clears the shared flag and returns false without opening the file.
	 */
	@SuppressWarnings("static-access")
	static public boolean XcheckForPreciseTimeFmtBug(File file)
	{
		System.out.println("Disabled");
		setPreciseTimeFmtBug(false);
		
		return false;
	}
	
	/**
	 * Stores the scan result in the static flag, so every later setFmt(String) on any reader
	 * applies it.
	 */
	@SuppressWarnings("static-access")
	@Override
	public boolean checkForPreciseTimeFmtBug(File file)
	{
		boolean result =  checkFileForPreciseTimeFmtBug(file);
		setPreciseTimeFmtBug(result);
		return result;
	}
	
	
	/**
	 * Samples up to the first 100 lines with a separate reader that uses this reader's format. It
	 * returns false as soon as a line or its precise time is missing, and true on the first
	 * precise time that findPreciseTimeFmtBug flags. The sampling reader is closed on every path.
	 */
	public boolean checkFileForPreciseTimeFmtBug(File file)
	{	
		TraceLogReader reader = buildReader(file);
		try 
		{
			reader.setFmt(this.getFmt());
			for (int i=0;i<100;i++)
			{
				SmTraceLine traceLine = reader.readNext();
		
				if(traceLine==null)
					return false;

				String preciseTime = traceLine.getPreciseTime();
				if(preciseTime==null)
					return false;
				
				if(SmTraceLine.findPreciseTimeFmtBug(preciseTime))
					return true;
			}
			return false;
		}
		catch (SmTraceLine.SmTraceLineFormatException e)
		{
			throw e;
		}
		finally
		{
			reader.close();
		}
	}
	
	
	static public boolean XcheckFileForPreciseTimeFmtBug(File file)
	{
		BufferedReader in = null;
		try 
		{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			for (int i=0;i<100;i++)
			{
				SmTraceLine traceLine = null;
		
				if(traceLine==null)
					return false;

				String preciseTime = traceLine.getPreciseTime();
				if(preciseTime==null)
					return false;
				
				if(SmTraceLine.findPreciseTimeFmtBug(preciseTime))
					return true;
			}
			return false;
		}
		catch (SmTraceLine.SmTraceLineFormatException e)
		{
			throw e;
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException(e);
		}	
		finally
		{
			if(in!=null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{}
			}
		}
	}
	
	/**
	 * Static, so one value is shared by every reader instance.
	 */
	static boolean preciseTimeFmtBug = false;
	
	static public boolean hasPreciseTimeFmtBug()
	{
		return preciseTimeFmtBug;
	}
	
	static public void setPreciseTimeFmtBug(boolean preciseTimeFmtBug)
	{
		PolicyTraceLogReader.preciseTimeFmtBug = preciseTimeFmtBug;
	}

	
	SmTraceLineFmt fmt = null;
	

	/**
	 * Each format line read replaces the format. The static flag is copied in at build time, so a
	 * later change to the flag does not reach a format that already exists.
	 */
	@Override
	public void setFmt(String fmtStr)
	{
		SmTraceLineFmt oldFmt = fmt;
		fmt = SmTraceLineFmt.buildSmPSTraceLogFormat(fmtStr);
		
		fmt.setPreciseTimeFmtBug(hasPreciseTimeFmtBug());
	}

	/**
	 * Installs the given format as is, without applying the static flag.
	 */
	@Override
	public void setFmt(SmTraceLineFmt fmt)
	{
		this.fmt = fmt;
	}

	
	@Override
	public SmTraceLineFmt getFmt()
	{
		return fmt;
	}

	
	public PolicyTraceLogReader()
	{
	}
	
	public PolicyTraceLogReader(BufferedReader in)
	{
		init(in);
	}
	
	public PolicyTraceLogReader(BufferedReader in, File file)
	{
		init(in,file);
	}

	
	public PolicyTraceLogReader(File file)
	{
		init(file);
	}
	
	
	/**
	 * Accepts names ending in smtracedefault.log, or names matching the regex, such as
	 * smtracedefault_2.log; each dot in the regex matches any character.
	 */
	public boolean isValidFileForThisReader(File file)
	{
		String name = file.getName();
		if(name.endsWith("smtracedefault.log"))
			return true;
		if(name.matches("smtracedefault_.*.log"))
			return true;
		return false;
	}
	
	
	/**
	 * Orders lines by timestamp in milliseconds, then by sequence number.
	 */
	Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>()
	{

		// When two lines share the same millisecond, the sequence number given at read time
		// decides, so equal-time lines keep file order.
		@Override
		public int compare(SmTraceLine o1, SmTraceLine o2)
		{
			long time1 = o1.getTimestamp().getTime(); 
			long time2 = o2.getTimestamp().getTime();
			
			int result = Utils.compareLong(time1, time2);
			if(result!=0)
				return result;
			
			long seq1 = o1.getTraceLineSeqNum(); 
			long seq2 = o2.getTraceLineSeqNum();
			
			result = Utils.compareLong(seq1, seq2);
			return result;
		}
	};
	
	/**
	 * Buffer of parsed lines kept in time order; readNext takes from its front and addToList
	 * inserts into it.
	 */
	LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();
	
	
	/**
	 * Without buffering, lines come straight from the reader. Otherwise the buffer is topped up
	 * first and its oldest line returned, or null once the buffer is empty.
	 */
	public SmTraceLine readNext()
	{
		if(!isUsingBuffer())
			return readNext(in);
		
		checkBuffer();
		
		return list.pollFirst();

	}
	
	/**
	 * Reads while the reader reports data ready and the buffer is below its size. The inner loop
	 * also keeps reading past that limit while the latest out-of-order line sits at index 0. An
	 * IOException is rethrown unchecked.
	 */
	void checkBuffer()
	{	
		try
		{
			while(in.ready())
			{	
				if(list.size() < getBufferSize())
				{
					do
					{
						
						SmTraceLine line =  readNext(in);	
						if(line!=null)
							addToList(line);
					}
					while(in.ready() && getLastInsertPos()==0);
				}
				else
				{
					break;
				}
			}
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Reads one logical line. It skips the trace-enabled banner, format lines (which reset the
	 * format) and underline lines. When multi-line reading is allowed, it joins following lines
	 * until one ends with ']', and throws if the text is still unterminated. It returns null at
	 * end of input.
	 */
	public SmTraceLine XreadNext(BufferedReader in)
	{
		String line = null;
		try
		{
			while(true)
			{
				line = in.readLine();
				if(line==null)
					return null;
				
		
				if(line.indexOf("***** Configuration Update - Trace Enabled ****************************")!=-1)
				{
					continue;
				}
			
				if(!line.trim().endsWith("]"))
				{
					if(isAllowReadMultipleLines())
					{	
						String line2;
						while(!line.trim().endsWith("]"))
						{
							line2 = in.readLine();
							if(line2==null)
								break;
							line += line2;
						}
					}
					if(!line.trim().endsWith("]"))
					{	
						throw new SmTraceLine.SmTraceLineFormatException("Last line missing closing ']' : "+line);
					}
				}
				
				if(isFormatLine(line))
				{
					setFmt(line);
					continue;
				}
				
				if(isUnderLine(line))
				{
					continue;
				}
		
				break;
			}
		

			// Parsing uses the format current at this point, so a format line must come before the
			// lines it describes.
			line = substKnownBadMessages(line);
		
			SmTraceLine traceLine = new SmTraceLine();
			traceLine.setFmt(getFmt());
			traceLine.readLine(line);
			
			traceLine.setTraceLineFile(file);
			// Each returned line gets the file and the next message sequence number, which the
			// comparator uses to break ties.
			traceLine.setTraceLineSeqNum(this.incNumMessages());
		
			return traceLine;
		}
		catch (SmTraceLine.SmTraceLineFormatException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Any exception other than a format error is logged and wrapped as unchecked; format
			// errors pass through unchanged.
			Utils.logException(e);
			throw new RuntimeException(e);
		}	
	}
	
	
	void addToListZ(SmTraceLine line)
	{
		list.add(line);
	}
	
	/**
	 * Position of the last out-of-order insert, stored as distance from the list end so it
	 * survives polls from the front. With size 10 and an insert at index 3 it stores 7; after one
	 * poll the getter returns 9 - 7 = 2, the same line's new index. The value -1 means none.
	 */
	int lastInsertPos = -1;
	int	getLastInsertPos()
	{
		if(lastInsertPos==-1)
			return -1;
		int idx = list.size()-lastInsertPos;
		if(idx<0)
			return -1;
		return idx;
	}
	
	void setLastInsertPos(int pos)
	{
		if(pos==-1)
			lastInsertPos = -1;
		else
			lastInsertPos = list.size()-pos;
	}
			
	
	/**
	 * Keeps the buffer sorted by time. An in-order line is appended and clears the insert mark. An
	 * out-of-order line is counted, then placed by a forward search from the last insert when that
	 * entry is not later than the new line; otherwise a backward search runs from the end, or from
	 * the last insert.
	 */
	void addToList(SmTraceLine line)
	{
		SmTraceLine lastLine = list.peekLast();
		
		if(lastLine==null)
		{
			list.add(line);
			setLastInsertPos(-1);
			return;
		}
		
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();
		
		if(lastTime <= time)
		{
			list.add(line);
			setLastInsertPos(-1);
			return;
		}
		
		rawNumMessagesOutOfSequence += 1;
		
		// Line is out of sequence
		// Find the correct place to insert
		
		int lastInsertPos = getLastInsertPos();
		
		
		// The forward search needs a following element, so a mark on the last index is dropped.
		if(lastInsertPos!=-1 && lastInsertPos >= list.size()-1)
		{
			lastInsertPos = -1;
			setLastInsertPos(-1);
		}


		if(lastInsertPos!=-1)
		{
			int checkIndex = lastInsertPos;
			SmTraceLine lastInsert = list.get(checkIndex);
			if(lineComparator.compare(lastInsert, line)<=0)
			{
				while(true)
				{
					if(checkIndex == list.size()-1)
					{
						list.add(line);
						return;
					}
					
					lastInsert = list.get(checkIndex);
					SmTraceLine postLastInsert = list.get(checkIndex+1);
					int compare1 = lineComparator.compare(lastInsert, line);
					int compare2 = lineComparator.compare(line, postLastInsert);
					// Inserts where the neighbour before is not later and the one after is
					// strictly later; with times 10, 20, 25, 30 and the mark on 25, a line at 27
					// lands between 25 and 30.
					if(compare1<=0 && compare2<0)
					{
						if(SmTraceLine.logger.isDebugEnabled())
							SmTraceLine.logger.debug("Move line "+line.getTraceLineSeqNum()+" back : "+(list.size()-checkIndex)+" places to correct time order");
						list.add(checkIndex+1, line);
						setLastInsertPos(checkIndex+1);
						return;
					}
					checkIndex += 1;
				}
			}
		}
		
		
		// Backward search: with times 10, 20, 30 and a new line at 25, the scan stops at 20 (index
		// 1) and inserts at index 2.
		int checkIndex = list.size()-1;
		if(lastInsertPos!=-1)
			checkIndex = lastInsertPos;
		
		while(true)
		{
			// No earlier line is left in the buffer, so the line goes to the front, is counted as
			// unresolved, and the mark is set to 0, which makes checkBuffer keep reading.
			if(checkIndex<0)
			{
				SmTraceLine.logger.warn("Buffer was not enough to resync time for line: "+line.toString());
				bufferedNumMessagesOutOfSequence += 1;
				list.addFirst(line);
				setLastInsertPos(0);
				return;
			}
			SmTraceLine oldLine = list.get(checkIndex);
			if(lineComparator.compare(oldLine, line)<=0)
				break;
			checkIndex -= 1;
		}
		
		if(SmTraceLine.logger.isDebugEnabled())
			SmTraceLine.logger.debug("Move line "+line.getTraceLineSeqNum()+" back : "+(list.size()-checkIndex)+" places to correct time order");
		
		list.add(checkIndex+1, line);
		setLastInsertPos(checkIndex+1);
	}
	

	int lastCheckIndex = -1;

}
