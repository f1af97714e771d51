/*
 * Turns SmPs log text into SmTraceLine records and can hand them out in timestamp order.
 * readNext(BufferedReader) joins continuation lines onto the record that starts with "[", skips
 * lines it does not want, puts the rest into fully bracketed fields and parses it with the current
 * format. readNext() either reads straight from the stream or, when buffering, refills a
 * LinkedList through checkBuffer and addToList and then takes its head. The format comes from
 * setFmt, from a format line met while reading, or from the default in getFmt.
 */
package com.ca.siteminder.policystatsanalysis2.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmPsLogLineReader extends TraceLogReader_Abstract implements TraceLogReader {
	static Logger logger = Logger.getLogger(SmPsLogLineReader.class.getName());

	@Override
	protected TraceLogReader buildReader_Internal() {
		SmPsLogLineReader reader = new SmPsLogLineReader();
		return reader;
	}
	
	SmTraceLineFmt fmt = null;
	
	@Override
	public void setFmt(String fmtStr) { 
		fmt = SmTraceLineFmt.buildSmPSLogFormat(fmtStr);
	}
	
	@Override
	public SmTraceLineFmt getFmt() { 
		if (fmt == null) {
			setFmt("[PidTid][DateTime][SrcFile][MsgLevel][Message]");
		}
		return fmt;
	}
	
	@Override
	public void setFmt(SmTraceLineFmt fmt ) { 
		this.fmt = fmt;
	}
	
	public SmPsLogLineReader(){
		
	}
	
	public SmPsLogLineReader(BufferedReader in){
		super.init(in);
	}
	
	public SmPsLogLineReader(BufferedReader in, File file){
		super.init(in, file);
	}
	
	public SmPsLogLineReader(File file){
		super.init(file);
	}
	
	@Override
	public boolean isValidFileForThisReader(File file) {
		// String.matches must match the whole name as a regex, so smps.log and names such as
		// smps_1.log are accepted.
		String name = file.getName();
		if (name.matches("smps.log"))
			return true;
		if (name.matches("smps_.*.log"))
			return true;
		return false;
	}

	@Override
	public boolean checkFileForFmtLine(File file) {
		BufferedReader in = null;
		// Only the first line is examined. An empty file, an unrecognised layout or any exception
		// (which is logged) gives false, and the reader is closed in every case.
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = in.readLine();
			if (line == null)
				return false;
			SmTraceLineFmt fmt = getFmtForLine(line);
			if (fmt == null)
				return false;
		} catch (Exception e) {
			Utils.logException(e);
			return false;
		} 
		finally {
				close(in);
		}
		return true;
	}

	@Override
	public SmTraceLineFmt getFileFmtLine(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = in.readLine();
			if (line == null)
				return null;
			SmTraceLineFmt fmt = getFmtForLine(line);
			if (fmt == null)
				return null;
			return fmt;
		} catch (Exception e) {
			Utils.logException(e);
			return null;
		} 
		finally {
				close(in);
		}
	}

	SmTraceLineFmt getFmtForLine(String line) {
		// The header is the text before the first "] ", and the number of "][" joins in it picks
		// the layout. For "[a][b][c][d] text", parts[0] is "[a][b][c][d" with three joins, which
		// chooses the format without ThreadId. A fifth header field gives four joins and the
		// ThreadId format; any other count gives null.
		String[] parts = line.split("] ");
		if (parts.length > 0) {
			String fmtLine = parts[0];
			Pattern pattern = Pattern.compile(Pattern.quote("]["));
			Matcher matcher = pattern.matcher(fmtLine);
			int matchCount = 0;
			while (matcher.find())
				matchCount++;
			if (matchCount == 3) {
				// Not Logging Thread Id's
				String fmtStr = "[PidTid][DateTime][SrcFile][MsgLevel][Message]";
				SmTraceLineFmt traceLineFmt = SmTraceLineFmt.buildSmPSLogFormat(fmtStr);
				return traceLineFmt;
			}
			if (matchCount == 4) {
				// Logging Thread Id's
				String fmtStr = "[PidTid][DateTime][SrcFile][MsgLevel][ThreadId][Message]";
				SmTraceLineFmt traceLineFmt = SmTraceLineFmt.buildSmPSLogFormat(fmtStr);
				return traceLineFmt;
			}
			return null;
		}
		return null;
	}

	@Override
	public void checkForReqdAttributes(File file, CheckTraceFileEventListener listener) {
		
	}
	
	@Override
	public SmTraceLine readNext(BufferedReader in) {
		String line = null;
		checkIfFirstRead();
		try {
			while (true) {
				line = in.readLine();
				if (line == null)
					return null;
				String origLine = line;
				// Must check case where a record has embedded newlines (why a BufferedReader becomes necessary)
				// Problem is that there is no way to differentiate a new Native Log Record from an embedded new line without just trying to find the closing line terminator "]" 
				// Thus getting the correct matching "]" following the last unclosed "[" seems to be the safest way (but not foolproof as can see below)
				in.mark(20000);
				int counter = 0;
				String nextLine = in.readLine();
				while (nextLine != null && !nextLine.startsWith("[")) {
					// Could still cause fail in the case where a line to concatenate starts with "[" and still isnt the next real line
					line += nextLine;
					in.mark(20000);
					nextLine = in.readLine();
					counter++;
					if (counter % 1000 == 0)
						System.err.println("Unable to find correct line terminator ']' : "+origLine);
				}
				in.reset();
				// A format line replaces fmt and reading goes on. Underline lines and lines
				// rejected by isLineOfInterest are skipped, and only an accepted line leaves the
				// loop.
				if (isFormatLine(line))
					setFmt(line);
				else {
					if (isUnderLine(line)) 
						continue;
					if (isLineOfInterest(line))
						break;
				}
			}
			// Close the first field and the message field so the line fits the bracketed format
			line = line.replaceFirst("] ", "][ ");
			line = line + "]";
			line = substKnownBadMessages(line);
			SmTraceLine traceLine = new SmTraceLine();
			// The sequence number from incNumMessages lets lineComparator break ties between equal
			// timestamps.
			traceLine.setFmt(getFmt());
			traceLine.readLine(line);
			traceLine.setTraceLineFile(file);
			traceLine.setTraceLineSeqNum(incNumMessages());
			return traceLine;
		} catch (SmTraceLine.SmTraceLineFormatException e) {
			throw e;
		} catch (Exception e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Orders by timestamp in milliseconds, then by sequence number.
	 */
	Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>() {
		@Override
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


	LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();
	
	@Override
	public SmTraceLine readNext() {
		// When buffering, pollFirst gives null once the buffer is still empty after the refill.
		if (!isUsingBuffer())
			return readNext(in);
		checkBuffer();
		return list.pollFirst();
	}

	void checkBuffer() {
		// could check if lower than getBufferSize()/2 ....
		try {
			// The buffer is refilled while the stream reports ready and holds fewer than
			// getBufferSize() lines. The inner loop keeps reading past that limit while
			// getLastInsertPos() is 0, the value set after a line had to be pushed onto the head.
			// A null record means end of input and stops the refill.
			while (in.ready() && list.size() < getBufferSize())  {
				do {
					SmTraceLine line = readNext(in);
					if (line == null)
						return;
					addToList(line);
				}
				while (in.ready() && getLastInsertPos() == 0);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	void XaddToListZ(SmTraceLine line) {
		list.add(line);
	}
	
	void XaddToListZ1(SmTraceLine line) {
		SmTraceLine lastLine = list.peekLast();
		if (lastLine == null) {
			list.add(line);
		}
		else {
			long lastTime = lastLine.getTimestamp().getTime();
			long time = line.getTimestamp().getTime();
			if (lastTime <= time) {
				list.add(line);
			}
			else {
				int checkIndex = list.size()-1;
				while (true) {
					if (checkIndex < 0) {
						logger.warning("Buffer was not enough to resync time for line: "+line.toString());
						list.addFirst(line);
						return;
					}
					SmTraceLine oldLine = list.get(checkIndex);
					if (lineComparator.compare(oldLine, line) <= 0)
						break;
					checkIndex--;
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+(list.size()-checkIndex)
							+" places to correct time order");
				}
				list.add(checkIndex+1, line);
			}	
		}
	}
	
	/**
	 * This is the remembered insert point for out-of-order lines, stored as a distance from the
	 * list's size; -1 means none.
	 */
	int lastInsertPos = -1;
	int lastCheckIndex = -1;
	
	int getLastInsertPos() {
		if (lastInsertPos == -1)
			return -1;
		// Each pollFirst shrinks the size and so lowers the index by one, matching the element's
		// shift. Example: setLastInsertPos(3) on a list of 10 stores 7, and after two polls the
		// size is 8 and this returns 1.
		int idx = list.size() - lastInsertPos;
		if (idx < 0)
			return -1;
		return idx;
	}
	
	void setLastInsertPos(int pos) {
		if (pos == -1)
			lastInsertPos = -1;
		else
			lastInsertPos = list.size() - pos;
	}
	
	void addToList(SmTraceLine line) {
		// The comparison uses milliseconds only, so lines with equal times are appended in arrival
		// order.
		SmTraceLine lastLine = list.peekLast();
		if (lastLine == null) {
			list.add(line);
		}
		else {
			long lastTime = lastLine.getTimestamp().getTime();
			long time = line.getTimestamp().getTime();
			if (lastTime <= time) {
				list.add(line);
			}
			else {
				rawNumMessagesOutOfSequence++;
				// The local variable shadows the field. A remembered index at or past the last
				// element is dropped.
				int lastInsertPos = getLastInsertPos();
				if (lastInsertPos != -1 && (lastInsertPos >= list.size()-1)) {
					// No longer valid
					lastInsertPos = -1;
					setLastInsertPos(-1);
				}
				if (lastInsertPos != -1) {
					// If the remembered line is not after the new one, the scan goes forward for
					// the first gap where previous <= line < next, appending at the tail if none
					// is found. Example: with times [10,20,25,30,40] and index 2 remembered, a
					// line at 27 goes in at index 3.
					int checkIndex = lastInsertPos;
					SmTraceLine lastInsert = list.get(checkIndex);
					if (lineComparator.compare(lastInsert, line) <= 0) {
						while (true) {
							if (checkIndex == list.size()-1) { // End
								list.add(line);
								return;
							}
							lastInsert = list.get(checkIndex);
							SmTraceLine postLastInsert = list.get(checkIndex+1);
							if ((lineComparator.compare(lastInsert, line) <= 0) && (lineComparator.compare(line, postLastInsert) < 0)) {
								break;
							}
							checkIndex++;
						}
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+(list.size()-checkIndex)
									+" places to correct time order");
						}
						list.add(checkIndex+1, line);
						setLastInsertPos(checkIndex+1);
						return;
					}
				}
				// Otherwise the scan goes backward from the remembered index or the tail to the
				// last line not after the new one, and the new line goes behind it. Example: with
				// [10,20,30,40], a line at 25 stops at index 1 and goes in at 2. If every buffered
				// line is later, the line goes to the head.
				int checkIndex = list.size() - 1;
				if (lastInsertPos != -1)
					checkIndex = lastInsertPos;
				while (true) {
					if (checkIndex < 0) {
						logger.warning("Buffer was not enough to resync time for line: "+line.toString());
						bufferedNumMessagesOutOfSequence++;
						list.addFirst(line);
						setLastInsertPos(0);
						return;
					}
					SmTraceLine oldLine = list.get(checkIndex);
					if (lineComparator.compare(oldLine, line) <= 0)
						break;
					checkIndex--;
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+(list.size()-checkIndex)
							+" places to correct time order");
				}
				list.add(checkIndex+1, line);
				setLastInsertPos(checkIndex+1);
			}	
		}
	}

}
