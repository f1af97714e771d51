package com.ca.siteminder.policystatsanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class SmPsLogLineReader  {
    
    static  Logger logger = Logger.getLogger(SmPsLogLineReader.class);

	public static SmPsLogLineReader buildReader(BufferedReader in)
	{
		SmPsLogLineReader reader = new SmPsLogLineReader(in);
		return reader;
	}

	public static SmPsLogLineReader buildReader(BufferedReader in, File file)
	{
		SmPsLogLineReader reader = new SmPsLogLineReader(in,file);
		return reader;
	}
	

	///// ==== Handle file line format switching as the reported line format changes...
	
	static SmTraceLineFmt fmt = null;
	
	// Format set by a header line read by this reader; null until one is read.
	SmTraceLineFmt lineFmt = null;
	
	static void setFmt(String fmtStr)
	{
		fmt = SmTraceLineFmt.buildSmPSLogFormat(fmtStr);
	}
	
	
	
	
	/**
	 * Gets the default line format, used by a reader until it reads a format line of its own.
	 *
	 * @return the default line format
	 */
	static SmTraceLineFmt getFmt()
	{
		if (fmt == null)
		{
			setFmt("[PidTid][DateTime][SrcFile][MsgLevel][Message]"); // *&*&**&*&* setting default format here!!!
		}
		return fmt;
	}

	
	public SmTraceLine readNext(BufferedReader in)
		{
			String line = null;
			try {
				//  ==== Read through until find a valid trace line...
				while (true) {
					line = in.readLine();
					if (line == null) {
						return null;
					}

					
					// Continue reading until find a new line that starts with "["
					in.mark(20000);
					String nextLine = in.readLine();
					while ((nextLine != null) && (nextLine.startsWith("[") == false)) {
						line = line + nextLine;
						in.mark(20000);
						nextLine = in.readLine();
					}
					
					// go back to before line you just peeked at...
					in.reset();
					
					// A header line containing [Date] or [Time] replaces the format for
					// this reader. It is not returned as a trace line.
					if (isFormatLine(line))
					{
						lineFmt = SmTraceLineFmt.buildSmPSLogFormat(line);
						continue;
					}
					
					if (isUnderLine(line))
					{
						continue;
					}
					
					
					break;   // break out for loop as soon as find a good line....
				}

				/// - Fix initial message source field close...
				
				// e.g. [SiteMinder][Agent_logs][2...
				line = line.replaceFirst("] ", "][ "); // if source field field starts with "["
				line = line + "]";   // closing add trace line closing tag to last on the line, e.g. "msgtext]"
				SmTraceLine traceLine = new SmTraceLine();
				traceLine.setFmt((lineFmt != null) ? lineFmt : getFmt());
				traceLine.readLine(line);
				traceLine.setTraceLineFile(file);
				// Post-increment, so the first line read gets sequence number 0.
				traceLine.setTraceLineSeqNum(incNumMessages());
				return traceLine;
			}		 
			catch (SmTraceLine.SmTraceLineFormatException e) {
				// Format errors pass through unchanged. Any other exception is logged and wrapped
				// unchecked.
				throw e;
			}
			catch (Exception e) {
				Utils.logException(e);
				throw new RuntimeException(e);
			}
		}

    public static boolean isFormatLine(String line)
	{
		if (line.indexOf("[Date]") != -1) return true;
		if (line.indexOf("[Time]") != -1) return true;
		return false;
	}
    
    public static boolean isUnderLine(String line)
	{
		if (line.indexOf("[====]") != -1) return true;
		return false;
	}
	
	BufferedReader in = null;
	File file = null;
	SmPsLogLineReader(BufferedReader in) {
		this.in = in;
	}

	SmPsLogLineReader(BufferedReader in, File file) {
		this.in = in;
		this.file = file;
	}
	

	
	
	
	int numMessages = 0;
	
	public int getNumMessages() {
		return numMessages;
	}
	public int incNumMessages() {
		return numMessages++;
	}
	public void setNumMessages(int numMessages) {
		this.numMessages = numMessages;
	}
	



	// Do a time check at raw read time...
	// also do a quick count of how many messages were out of order...
	int rawNumMessagesOutOfSequence = 0;

	public int getRawNumMessagesOutOfSequence() {
		return rawNumMessagesOutOfSequence;
	}
	public void setRawNumMessagesOutOfSequence(int rawNumMessagesOutOfSequence) {
		this.rawNumMessagesOutOfSequence = rawNumMessagesOutOfSequence;
	}
	
	int bufferedNumMessagesOutOfSequence = 0;
	
	public int getBufferedNumMessagesOutOfSequence() {
		return bufferedNumMessagesOutOfSequence;
	}

	public void setBufferedNumMessagesOutOfSequence(
			int bufferredNumMessagesOutOfSequence) {
		this.bufferedNumMessagesOutOfSequence = bufferredNumMessagesOutOfSequence;
	}

	// this handles looking at timestamp, then sequence number
	Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>() {

		// Ordered by timestamp first; equal times are ordered by read sequence number.
		public int compare(SmTraceLine o1, SmTraceLine o2) {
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
	
	// set this to a large number to handle having widely separated
	// multiples traces running at once...
	int queueSize = 5000;
	LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();
	boolean useBuffer = true;

	public SmTraceLine readNext()
	{
		if (useBuffer)
		{
			checkBuffer();
			return list.poll();
		}
		else
		{
			return readNext(in);
		}
	}

	void checkBuffer()
	{
		try {
			// Filling stops at queueSize lines or when ready() is false, so a line can only be
			// moved back past lines that are still in the buffer.
			while (in.ready() && (list.size() < queueSize)) {
				SmTraceLine line = readNext(in);
				if (line == null)
					break;
				addToList(line);
			}
		} 
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	// just add it to the end of the list ...
	void addToListZ(SmTraceLine line)
	{
		list.add(line);
	}
	
	// Do a quick check to see if the new line is in
	// the proper order when compared to the row before it;
	// if not, move it back to where it fits.
	void addToListZ1(SmTraceLine line) {
		SmTraceLine lastLine = list.peekLast();
		if (lastLine == null) {
			list.add(line);
			return;
		}

		// get the line before it, only need to check the last item IF it is out of sequence...
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();
		if (lastTime <= time) {
			list.add(line);
			return;
		}

		// not found right away, so scan backwards from end of list
		// until find the correct place to put it and put it there...
		// Note, this can fail on "sequence" if there is more than bufferSize open posiions.
		// Still need smarter algorithm to handle timestamps too...
		int checkIndex = list.size() - 1;
		while (true) {
			if (checkIndex < 0) {
				logger.warn("Buffer was not enough to resync time for line: "
						+ line.toString());
				list.addFirst(line); // just will have to pop it at the front
										// of the line...
				return;
			}

			// Since always coming in behind the group that is out of order,
			// cannot really add it to the head of the "group", rather add it to tail...
			
			SmTraceLine oldLine = list.get(checkIndex);
			if (lineComparator.compare(oldLine, line) <= 0) {
				break;
			}
			checkIndex--;
		}

		if (logger.isDebugEnabled())
			logger.debug("Move line " + line.getTraceLineSeqNum() + " back : "
					+ (list.size() - checkIndex)
					+ " places to correct time order");
		list.add(checkIndex + 1, line);
	}
	
	int getLastInsertPos()
	{
		if (lastInsertPos == -1)
			return -1;
		// convert position from before its pending raw add...
		int idx = list.size() - lastInsertPos;
		return idx;
	}
	
	int lastInsertPos = -1;

	/**
	 * Stored as the distance from the list end, so the index moves when lines are polled from the
	 * front. Example: with size 10 and pos 4, 6 is stored; after two polls, size 8 gives index 2.
	 */
	void setLastInsertPos(int pos)
	{
		// made rule that lasInsert pos is expressed as position pending after list add...
		if (pos == -1)
		{
			lastInsertPos = -1;
		}
		else
			{
			lastInsertPos = list.size() - pos;
		}
			
	}

	/**
	 * Inserts a line in time order. The fast path is a plain append. An out-of-order line first
	 * tries a spot just after the last insertion, then scans backwards, and otherwise goes to the
	 * front of the buffer.
	 */
	void addToList(SmTraceLine line) {		
		SmTraceLine lastLine = list.peekLast();
		if (lastLine == null) { // if first line in list, add it...
			list.add(line);
			return;
		}

		// get the last line in the list (if any)
		// compare it to we want to add, if we are good to add, then do the
		// add...
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();
		if (lastTime <= time) {
			list.add(line);
			return;
		}

		// If we got here, we are bad.
		// count the out of sequence we found...
		
		rawNumMessagesOutOfSequence++;
		
		//	We could have to guess where it goes in the sequence.
		// e.g. we this one later is ordered before; however those later
		// lines before it are out of sequence from the ones before these out
		// of sequence ones. So basically we don't know where to put it
		// until we find a line that is less than it.

		int lastInsertPos = getLastInsertPos();
		// A remembered position at or past the last index cannot have a following line to compare
		// with, so it is dropped.
		if ((lastInsertPos != -1)
				&& (lastInsertPos >= (list.size() - 1)))
			{
			// can start from there, but is no longer valid, so clear it
			lastInsertPos = -1;
			setLastInsertPos(-1);
		}
		
		// first see if we can just append it to the last one found
		// if lastInsertPos is setup
		if (lastInsertPos != -1)
			{
			int checkIndex = lastInsertPos;
			
			// if does not fit with the last insert pos, do not use it
			SmTraceLine lastInsert = list.get(checkIndex);
			// The scan only goes forward from the remembered spot if that line sorts at or before
			// the new one.
			if (lineComparator.compare(lastInsert, line) <= 0)
				{
				// try to add it to the last good insert position
				// need to check both sides...
				// then we are good, add it in...
				while (true) {
					if (checkIndex == (list.size() - 1))  {
						// is at end of list, so no after line to compare
						// to, so just add it, which puts at end of list... 
						list.add(line);
						return;
					}
					lastInsert = list.get(checkIndex);
					SmTraceLine postLastInsert = list.get(checkIndex+1);
					// Inserting after equal entries keeps the order stable, because ties fall back
					// to sequence number.
					if ((lineComparator.compare(lastInsert, line) <= 0) && (lineComparator.compare(line, postLastInsert) < 0)) {
						// was the same line, so added right after it, before next one
						// to keep stable sort,
						// note, this does not always put it back where
						// it originally was...
						if (logger.isDebugEnabled())
							logger.debug("Move line "
									+ line.getTraceLineSeqNum() + " back : "
									+ (list.size() - checkIndex)
									+ " places to correct time order");
						list.add(checkIndex+1, line);
						setLastInsertPos(checkIndex+1); // was position BEFORE current pending add...
						return;
					}
					checkIndex++;
				}
			}
		}
		
		
		// *&***&* KEEP TRYING LOOK FOR A GOOD PLACE TO PUT IT...
		
		
		int checkIndex = list.size() - 1;
		
		// lastInsertPos rule, in this case, is the expected position of where the item inserted was added in a the list...
		if (lastInsertPos != -1) {
			// The backwards scan starts at the remembered insert point when it is still valid,
			// rather than at the tail.
			checkIndex = lastInsertPos;
		}

		// not found ...
		//  STILL KEEP TRYING TO FIND SOME PLACE TO PUT IT...
		
		// scan backwards from the current location
		// until find the correct place to put it and put it there...
		// Note, this can fail on "sequence" if there is more than bufferSize open posiions.
		// Still need smarter algorithm to handle timestamps TOO in the case of multiple threads...
		
		while (true) {
			// No buffered line sorts at or before this one, so it becomes the head. This is
			// counted separately from the raw out-of-order count.
			if (checkIndex < 0) {
				// could not find a lower starting position on a line,
				// basically was out of order at the beginning...
				logger.warn("Buffer was not enough to resync time for line: "
						+ line.toString());
				bufferedNumMessagesOutOfSequence++;
				list.addFirst(line); // just will have to pop it at the front
										// of the line...
				setLastInsertPos(0); // kept adding it to the first one
				return;
			}
			
			SmTraceLine oldLine = list.get(checkIndex);
			// keep moving back until reaching a line that sorts at or before
			// this one, then put it right after that line
			if (lineComparator.compare(oldLine, line) <= 0)
				{
				break;
			}
			checkIndex--;
		}

		// if we are here, we did find one, so insert it right after that spot...
		if (logger.isDebugEnabled())
			logger.debug("Move line " + line.getTraceLineSeqNum() + " back : "
					+ (list.size() - checkIndex)
					+ " places to correct time order");
		
		list.add(checkIndex + 1, line); // insert line right after the line you found
		setLastInsertPos(checkIndex+1); // remember where the line was inserted
		
	}	
	
	int lastCheckIndex = -1;
}
