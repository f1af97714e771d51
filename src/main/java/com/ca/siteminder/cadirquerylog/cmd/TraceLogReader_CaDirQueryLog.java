/*
 * Turns CA Directory query log text into SmTraceLine records. readNext(BufferedReader) joins
 * continuation lines, meaning those that do not start with '[', onto the record before them, skips
 * format, underline and uninteresting lines, parses the rest with the logLine pattern and numbers
 * each one. With buffering on, readNext() fills a LinkedList through checkBuffer and addToList,
 * which moves late lines back into timestamp order, and hands out lines from the front. The
 * sequence numbers break ties between equal timestamps, so the file order is kept among them.
 */
package com.ca.siteminder.cadirquerylog.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceLogReader_CaDirQueryLog extends TraceLogReader_Abstract implements TraceLogReader
{
	static Logger logger = Logger.getLogger(TraceLogReader_CaDirQueryLog.class.getName());

	@Override
	protected TraceLogReader buildReader_Internal()
	{
		TraceLogReader_CaDirQueryLog reader = new TraceLogReader_CaDirQueryLog();
		return reader;
	}

	/**
	 * Null until set; getFmt falls back to default_Format on first use, and a format line found in
	 * the log replaces the value.
	 */
	SmTraceLineFmt fmt = null;

	@Override
	public void setFmt(String fmtStr)
	{
		fmt = SmTraceLineFmt.buildCADirQueryLogFormat(fmtStr);
	}

	public static String default_Format = "[ThreadId][Timestamp][Tid][TransId][Operation][Message]";

	public SmTraceLineFmt getFmt()
	{
		if (fmt == null)
			setFmt(default_Format);
		return fmt;
	}


	@Override
	public void setFmt(SmTraceLineFmt fmt)
	{
		this.fmt = fmt;
	}


	public TraceLogReader_CaDirQueryLog()
	{
		super();
	}
	
	public TraceLogReader_CaDirQueryLog(BufferedReader in)
	{
		super();
		init(in);
	}

	public TraceLogReader_CaDirQueryLog(BufferedReader in, File file)
	{
		super();
		init(in, file);
	}

	public TraceLogReader_CaDirQueryLog(File file)
	{
		super();
		init(file);
	}

	@Override
	public boolean isValidFileForThisReader(File file)
	{
		// Accepts query.log and daily rotated names where query.log is followed by a four, two and
		// two digit date stamp; matches requires the whole name to fit.
		String name = file.getName();

		// Check for version file log.
		if (name.matches("query.log"))
			return true;

		if (name.matches("query.log.\\d{4}-\\d{2}-\\d{2}"))
			return true;
		
		return false;
	}

	static SimpleDateFormat caDirTimeFormat = new SimpleDateFormat("yyyyMMdd.HHmmss.S");

	
	/**
	 * Returns null instead of throwing when the text does not parse, after logging the exception;
	 * callers treat null as a line to skip.
	 */
	public static Date parseCADirTimeFormat(String timeStr)
	{
		try
		{
			return caDirTimeFormat.parse(timeStr);
		} catch (ParseException e)
		{
			Utils.logException(e);
			return null;
		}
	}

	@Override
	public void checkForReqdAttributes(File file, CheckTraceFileEventListener listener)
	{
		// Does nothing for this reader.
	}

	/**
	 * Group 1 is the timestamp that follows a bracketed thread id and a space: eight digits, a
	 * dot, six digits, a dot, three digits, then a space.
	 */
	Pattern timeStampPattern = Pattern.compile("\\[\\d+\\] (\\d{8}\\.\\d{6}\\.\\d{3}) ");
	
	@Override
	public Date findTimeStampInLine(String line)
	{
		if (line == null)
			return null;
		
		Matcher match = timeStampPattern.matcher(line);
		if (match.find())
		{
			String dateTimeStr = match.group(1);

			Date date = parseCADirTimeFormat(dateTimeStr);
			
			return date;
		}
		
		return null;
	}
	
	@Override
	public SmTraceLine readNext(BufferedReader in)
	{
		String line = null;
		
		try
		{
			while (true)
			{
	
				line = in.readLine();
				if (line == null)
					return null;
				
				// Check to see if we have a multi line message.
				
				// Mark the buffer.
				
				in.mark(20000);
				
				String nextLine = in.readLine();
	
				while (nextLine!=null)
				{
					
					Matcher match = this.lineStartPattern.matcher(nextLine);
					if (match.find()) {
						break;
					}
					
					// Joined with no separator, so the text of a wrapped message runs straight on.
					line += nextLine;
	
					// Remark the buffer.
					in.mark(20000);
					
					nextLine = in.readLine();
				}
				
				// Reset the buffer
				in.reset();
				
				// The format, underline and interest checks all see the joined line, not just its
				// first physical line.
				if (this.isFormatLine(line))
				{
					// Parse the format string.

					setFmt(line);
					continue;
				}
	
				if (this.isUnderLine(line))
				{
					continue;
				}
	
				if (!isLineOfInterest(line))
					continue;
	
				SmTraceLine traceLine = parseLine(line);
	
				if (traceLine == null)
					continue;
	
				traceLine.setTraceLineFile(file);
	
				// The sequence number from incNumMessages is what the comparator uses to order
				// lines that have the same timestamp.
				traceLine.setTraceLineSeqNum(incNumMessages());
	
				return traceLine;
			}
		} catch (SmTraceLine.SmTraceLineFormatException e)
		{
			throw e;
		} catch (Exception e)
		{
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Groups are bracketed thread id, timestamp, tid and trans id joined by a dot, a word
	 * operation, and the rest of the line as message; for example "[7] <timestamp> 3.15 SEARCH
	 * base" gives ThreadId "[7]", Tid "3", TransId "3.15" and Operation "SEARCH".
	 */
	Pattern logLine = Pattern
			.compile("(\\[\\d+\\]) (\\d{8}\\.\\d{6}\\.\\d{3}) (\\d+)\\.(\\d+) (\\w+) (.*)$");
	Pattern lineStartPattern = Pattern
	.compile("^\\[");

	
	/**
	 * Returns null, after printing a skip message, when the pattern does not match or the
	 * timestamp does not parse; readNext then goes on to the next record.
	 */
	public SmTraceLine parseLine(String line)
	{
		Matcher match = logLine.matcher(line);

		if (!match.find())
		{
			System.out
					.println("Skipping line - Unabled to parse server.log line : "
							+ line);

			return null;
		}

		String threadId = match.group(1);
		String timestampStr = match.group(2);

		Date timeStamp = parseCADirTimeFormat(timestampStr);

		if (timeStamp == null)
		{
			System.out
					.println("Skipping line - Unabled to parse timestamp in server.log line : "
							+ line);
			return null;
		}

		String logTid = match.group(3);
		String logTransId = match.group(4);
		String logOperation = match.group(5);
		String messageStr = match.group(6);

		SmTraceLine traceLine = new SmTraceLine();

		traceLine.setRawDataLine(line);

		traceLine.setFmt(getFmt());

		traceLine.putValue("Timestamp",
				timestampStr);
		traceLine.putValue("ThreadId",
				threadId);
		// The pattern has no process id group, so Pid is stored as empty.
		traceLine.putValue("Pid", "");
		traceLine.putValue("Tid", logTid);
		traceLine.putValue("TransId",
				logTid + "." + logTransId);
		traceLine.putValue("Operation",
				logOperation);
		traceLine.putValue("Message",
				messageStr);

		traceLine.setTimestamp(timeStamp);
		traceLine.setHasMilliSecTime(true);

		return traceLine;

	}

	/**
	 * Reads at most 100 lines and returns the timestamp of the first one that matches, or null;
	 * the lines it looks at are consumed from the reader.
	 */
	public Date findTimeStampInBuffer(BufferedReader in)
	{
		try
		{
			// Read a limited number of lines looking for a debug formated timestamp.
			int i = 0;
			while (true)
			{
	
				if (i++>=100)
					break;
				
				String line = in.readLine();
				
				if (line==null)
					break;
	
				Matcher match = this.timeStampPattern.matcher(line);
	
				if (match.find())
				{
					String timestampStr = match.group(1);
	
					Date timeStamp = parseCADirTimeFormat(timestampStr);
	
					return timeStamp;
				}
	
			}
	
			return null;
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>()
	{

		@Override
		public int compare(SmTraceLine o1, SmTraceLine o2)
		{
			// Timestamps decide the order and the sequence number breaks ties. An insertion scan
			// that stops at <= 0 therefore puts an equal-time line after the existing ones.
			long time1 = o1.getTimestamp().getTime();
			long time2 = o2.getTimestamp().getTime();

			int result = Utils.compareLong(time1, time2);
			if (result != 0)
				return result;
			
			long seq1 = o1.getTraceLineSeqNum();
			long seq2 = o2.getTraceLineSeqNum();
			
			result = Utils.compareLong(seq1, seq2);
			
			return result;
		}
	};

	/**
	 * Buffered lines kept in timestamp order; readNext() takes from the front.
	 */
	LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();
	
	public SmTraceLine readNext()
	{
		// Without buffering, lines come straight from the stream in file order.
		if (!isUsingBuffer())
			return readNext(in);
		
		checkBuffer();
		
		return list.pollFirst();
	}

	/**
	 * Fills while the stream reports ready data and the list is below the buffer size. The inner
	 * loop keeps reading past that size only while getLastInsertPos is 0, meaning the newest late
	 * line went to the front; -1 or any other position hands control back to the size check.
	 */
	void checkBuffer()
	{
		try
		{
			while ((in.ready()) && (list.size()<getBufferSize()))
			{
				while (true)
				{
					SmTraceLine line = readNext(in);

					// Null at end of stream, when the last lines could not be parsed.
					if (line == null)
						return;

					addToList(line);
					
					// If there may still be ready data and no collisions of time order, we're okay.
					if (in.ready()==false)
						break;

					if (this.getLastInsertPos()!=0)
						break;
					
				}
			}
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}

	}
	

	void XaddToListZ(SmTraceLine line)
	{
		list.add(line);
	}

	void XaddToListZ1(SmTraceLine line)
	{
		SmTraceLine lastLine = list.peekLast();
		if (lastLine==null)
		{
			list.add(line);
			return;
		}
		
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();

		// No check time order.
		if (lastTime <= time)
		{
			list.add(line);
			return;
		}

		// Check where it should be.
		
		int checkIndex = list.size()-1;

		while (checkIndex>=0)
		{
			lastLine = list.get(checkIndex);
			
			if (this.lineComparator.compare(lastLine, line)<=0)
				break;

			checkIndex--;
		}

		if (checkIndex<0)
		{
			logger.warning("Buffer was not enough to resync time for line: "+line.toString());
			list.addFirst(line);
			return;
		}
		
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+(list.size()-checkIndex)+" places to correct time order");
		}

		list.add(checkIndex+1,line);
	}
	
	/**
	 * Stored as a distance from the list end (size minus index), so pollFirst keeps it on the same
	 * element: an insert at index 3 that leaves 10 lines stores 7, and after one pollFirst
	 * getLastInsertPos gives 9-7=2, where that line now sits. -1 means no position is remembered.
	 */
	int lastInsertPos = -1;
	
	int getLastInsertPos()
	{
		if (lastInsertPos==-1)
			return -1;
		int idx = list.size()-lastInsertPos;
		// The list has shrunk past the remembered line, so no position is returned.
		if (idx < 0) return -1;
		
		return idx;
	}
	
	void setLastInsertPos(int pos)
	{
		// Insert position can be from zero to N-1 (so can fit 0 to N items)
		// Last insert position shows the last position where an item was inserted relative
		// to the end of the queue.
		
		if (pos==-1)
			lastInsertPos = -1;
		else
			lastInsertPos = list.size() - pos;
	}

	/**
	 * Appends a line that is not earlier than the last one. Otherwise it counts the line as out of
	 * sequence and puts it after the last line that compares <= to it, searching forward from the
	 * remembered insert position when that line is not later than the new one, and otherwise
	 * searching backward from there or from the end.
	 */
	void addToList(SmTraceLine line)
	{
		SmTraceLine lastLine = list.peekLast();
		if (lastLine==null)
		{
			list.add(line);
			return;
		}
		
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();

		// No check time order.
		if (lastTime <= time)
		{
			list.add(line);
			return;
		}

		// Check where it should be.
		rawNumMessagesOutOfSequence++;
		
		int lastInsertPos = this.getLastInsertPos();

		// For performance, batches of boundary condition messages will insert the same.
		// So check to see if this one should go at the same place.
		
		// If we're too close to the end, just reset lastInsertPos to -1.
		
		if ((lastInsertPos!=-1) && (lastInsertPos>=list.size()-1))
		{
			lastInsertPos = -1;
			setLastInsertPos(-1);
		}

		if (lastInsertPos!=-1)
		{
			int checkIndex = lastInsertPos;
			SmTraceLine lastInsert = list.get(checkIndex);

			if (this.lineComparator.compare(lastInsert, line)<=0)
			{
				// Walks forward until the line fits between two neighbours, previous <= line <
				// next; reaching the last index appends it instead.
				while (true)
				{
					if (checkIndex==list.size()-1)
					{
						// Add at then end.
						list.add(line);
						return;
					}
					
					lastInsert = list.get(checkIndex);
					SmTraceLine postLastInsert = list.get(checkIndex+1);

					if ((this.lineComparator.compare(lastInsert, line)<=0) && (this.lineComparator.compare(line, postLastInsert)<0))
					{
						// Add here.
						if (logger.isLoggable(Level.FINE))
						{
							logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+(list.size()-checkIndex)+" places to correct time order");
						}

						list.add(checkIndex+1,line);
						setLastInsertPos(checkIndex+1);
						return;
					}
					
					checkIndex++;
				}
			}
		}

		int checkIndex = list.size()-1;
		
		// Here the remembered line is later than the new one, so the backward scan can start there
		// instead of at the end.
		if (lastInsertPos!=-1)
			checkIndex = lastInsertPos;

		while (checkIndex>=0)
		{
			lastLine = list.get(checkIndex);
			
			if (this.lineComparator.compare(lastLine, line)<=0)
				break;

			checkIndex--;
		}

		// No buffered line compares <= to this one, so it goes to the front; lines already handed
		// out cannot be reordered, and bufferedNumMessagesOutOfSequence counts these cases.
		if (checkIndex<0)
		{
			logger.warning("Buffer was not enough to resync time for line: "+line.toString());
			bufferedNumMessagesOutOfSequence++;
			list.addFirst(line);
			
			setLastInsertPos(0);
			return;
		}
		
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+(list.size()-checkIndex)+" places to correct time order");
		}

		// For example, with buffered times 10, 20, 30 and a new line at 25, the scan stops at 20
		// (index 1) and the line goes in at index 2.
		list.add(checkIndex+1,line);
		setLastInsertPos(checkIndex+1);
	}

	int lastCheckIndex = -1;
	
}
