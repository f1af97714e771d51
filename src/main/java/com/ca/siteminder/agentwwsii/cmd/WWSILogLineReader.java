/*
 * Reads WWSI log files into SmTraceLine records, joining continuation lines that do not start with
 * '[' onto the entry before them and reshaping each entry into the three bracketed fields of the
 * fixed [DateTimePidTid][Function][Message] format. Without buffering, readNext parses straight
 * from the input; with buffering, checkBuffer fills a list that addToList keeps in timestamp
 * order, and readNext hands out its head. lastInsertPos remembers where the last late line went,
 * so the next late line can be placed near it instead of searching from the tail.
 */
package com.ca.siteminder.agentwwsii.cmd;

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

public class WWSILogLineReader extends TraceLogReader_Abstract implements TraceLogReader {
	static Logger logger = Logger.getLogger(WWSILogLineReader.class.getName());

	@Override
	protected TraceLogReader buildReader_Internal() {
		WWSILogLineReader reader = new WWSILogLineReader();
		return reader;
	}

	/**
	 * Format applied to each parsed line; getFmt builds the default when it is null.
	 */
	SmTraceLineFmt fmt = null;


	@Override
	public void setFmt(String fmtStr) {
		fmt = SmTraceLineFmt.buildWWSILogFormat("[DateTimePidTid][Function][Message]");;

	}

	@Override
	public SmTraceLineFmt getFmt() {
		if (fmt == null) {
			fmt = SmTraceLineFmt.buildWWSILogFormat("[DateTimePidTid][Function][Message]");
		}
		return fmt;
	}
	
	@Override
	public void setFmt(SmTraceLineFmt fmt) {
		this.fmt = fmt;
	}

	public WWSILogLineReader() {

	}

	public WWSILogLineReader(BufferedReader in) {
		init(in);
	}

	public WWSILogLineReader(BufferedReader in, File file) {
		init(in, file);
	}

	public WWSILogLineReader(File file) {
		init(file);
	}

	/**
	 * The regex must match the whole name, so only names ending in ".log" pass; "a.log.1" does
	 * not.
	 */
	@Override
	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		if (name.matches(".*\\.log")) {
			return true;
		}
		return false;
	}

	/**
	 * Reads only the first line: an empty file or any exception (logged) yields false, and the
	 * stream is closed on every path.
	 */
	@Override
	public boolean checkFileForFmtLine(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = in.readLine();
			if (line == null) return false;

			SmTraceLineFmt fmt = getFmtForLine(line);
			if (fmt == null) return false;
		}
		catch (Exception e) {
			Utils.logException(e);
			return false;
		}
		finally {
			close(in);
		}
		return true;
	}

	/**
	 * Same first-line probe as checkFileForFmtLine, but returns the format or null.
	 */
	@Override
	public SmTraceLineFmt getFileFmtLine(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = in.readLine();
			if (line == null) return null;

			SmTraceLineFmt fmt = getFmtForLine(line);
			if (fmt == null) return null;
			return fmt;
		}
		catch (Exception e) {
			Utils.logException(e);
			return null;
		}
		finally {
			close(in);
		}
	}

    /**
     * Ignores the line's content and builds the fixed WWSI format, so any non-empty readable file
     * passes both probes above.
     */
    SmTraceLineFmt getFmtForLine(String line) {
        String fmtStr = "[DateTimePidTid][Function][Message]";
        SmTraceLineFmt traceLineFmt = SmTraceLineFmt.buildWWSILogFormat(fmtStr);
        return traceLineFmt;
    }
	
	@Override
	public void checkForReqdAttributes(File file, CheckTraceFileEventListener listener) {

	}

	/**
	 * Returns null at end of input; SmTraceLineFormatException propagates unchanged, and any other
	 * failure is logged and rethrown unchecked.
	 */
	@Override
	public SmTraceLine readNext(BufferedReader in) {

		String line = null;
		try {
			while (true) {
				line = in.readLine();

				if (line == null) return null;

				// file format lines can be inserted in any file

				String origLine = line;
				// Marking before each look-ahead read lets reset rewind to the start of the first
				// line that begins with '[', so that line is read again as the next entry; reset
				// needs the peeked line to stay within the 20000-character mark limit.
				in.mark(20000);
				int counter = 0;
				String nextLine = in.readLine();
				// join continuation lines until the next line starting with '['
				while (true) {
					if (nextLine == null) break;
					if (nextLine.startsWith("[")) break;
					line += nextLine;
					in.mark(20000);
					nextLine = in.readLine();
					counter++;
					// Warns once per 1000 joined continuation lines.
					if ((counter % 1000) == 0) {
						System.err.println("Unable to find correct line terminator ']' : " + origLine);
					}
				}
				in.reset();
				if (isFormatLine(line)) {
					setFmt(line);
					continue;
				}

				if (isUnderLine(line)) continue;
				if (isLineOfInterest(line)) break;
			}

			// Turns the first "] " into "][ " and closes with "]", so "[t][f] text" becomes
			// "[t][f][ text]" and the message forms the third bracketed field.
			line = line.replaceFirst("\\] ", "\\]\\[ ");
			line += "]";

			line = substKnownBadMessages(line);

			SmTraceLine traceLine = new SmTraceLine();
			traceLine.setFmt(getFmt());
			traceLine.readLine(line);

			traceLine.setTraceLineFile(file);
			// The running message count becomes the sequence number that lineComparator uses to
			// break timestamp ties.
			traceLine.setTraceLineSeqNum(incNumMessages());

			return traceLine;
		}
		catch (SmTraceLine.SmTraceLineFormatException e) {
			throw e;
		}
		catch (Exception e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Orders by timestamp, then by sequence number, so lines with equal times keep their reading
	 * order.
	 */
	Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>() {

		@Override
		public int compare(SmTraceLine o1, SmTraceLine o2) {
			long time1 = o1.getTimestamp().getTime();
			long time2 = o2.getTimestamp().getTime();
			int result = Utils.compareLong(time1, time2);
			if (result != 0) return result;

			long seq1 = o1.getTraceLineSeqNum();
			long seq2 = o2.getTraceLineSeqNum();
			result = Utils.compareLong(seq1, seq2);
			return result;
		}

	};

	/**
	 * Buffered lines, kept sorted by lineComparator; the head is the next line returned.
	 */
	LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();

	@Override
	public SmTraceLine readNext() {
		// When buffered, pollFirst returns null once checkBuffer leaves the list empty.
		if (!isUsingBuffer()) return readNext(in);
		checkBuffer();
		return list.pollFirst();
	}

	void checkBuffer() {
		try {

			while (true) {
				// ready() is false when no data can be read without blocking, which ends filling;
				// the inner loop can grow the list past getBufferSize.
				if (!in.ready()) break;
				if (list.size() >= getBufferSize()) break;
				while (true) {
					SmTraceLine line = readNext(in);
					if (line != null) addToList(line);
					if (!in.ready()) break;
					// keep reading while the last line was inserted at the front of the buffer
					if (getLastInsertPos() != 0) break;
				}
			}
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	void XaddToListZ(SmTraceLine line) {
		list.add(line);
	}

	void XaddToListZ1(SmTraceLine line) {

		SmTraceLine lastLine = list.peekLast();
		if (lastLine == null) {
			list.add(line); return;
		}

		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();
		if (lastTime <= time) {
			list.add(line); return;
		}

		int checkIndex = list.size() - 1;
		while (true) {
			if (checkIndex < 0) {
				logger.warning("Buffer was not enough to resync time for line: " + line.toString());
				list.addFirst(line); return;
			}

			SmTraceLine oldLine = list.get(checkIndex);
			int result = lineComparator.compare(oldLine, line);
			if (result <= 0) break;
			checkIndex--;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Move line " + line.getTraceLineSeqNum() + " back : " + (list.size() - checkIndex) + " places to correct time order");
		}
		list.add(checkIndex + 1 , line);
	}

	/**
	 * Distance from the list's end to the last late insert, or -1 when there is none; storing it
	 * from the end keeps it on the same element while pollFirst removes lines from the head.
	 */
	int lastInsertPos = -1;

	int getLastInsertPos() {
		if (lastInsertPos == -1) return -1;
		// Example: size 11 after an insert at index 3 stores 8; after two pollFirst calls the size
		// is 9 and this returns 1, the same element.
		int idx = list.size() - lastInsertPos;
		if (idx < 0) return -1;
		return idx;
	}

	void setLastInsertPos(int pos) {
		if (pos == -1) {
			lastInsertPos = -1;
		}
		else {
			lastInsertPos = list.size() - pos;
		}
	}

	/**
	 * Lines at or after the tail's time are appended; a late line goes after the last buffered
	 * line that sorts at or before it.
	 */
	void addToList(SmTraceLine line) {

		SmTraceLine lastLine = list.peekLast();
		if (lastLine == null) {
			list.add(line); return;
		}

		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();
		if (lastTime <= time) {
			list.add(line);
			return;
		}

		// Counts every line that arrived out of time order.
		rawNumMessagesOutOfSequence++;
		int lastInsertPos = getLastInsertPos();
		if (lastInsertPos != -1) {
			// An insert position at the last index leaves no room for the forward scan, so it is
			// dropped and the search starts from the tail.
			if (lastInsertPos >= (list.size() - 1)) {
				lastInsertPos = -1 ;
				setLastInsertPos(-1);
			}
		}
		if (lastInsertPos != -1) {
			int checkIndex = lastInsertPos;
			SmTraceLine lastInsert = list.get(checkIndex);
			int result = lineComparator.compare(lastInsert, line);
			// The line sorts at or after the last inserted one, so walk forward to the first gap
			// where prev <= line < next; for example, times [1,2,5,9] with the last insert at
			// index 1 and a line at 4 put it at index 2.
			if (result <= 0) {

				while (true) {
					if (checkIndex == (list.size() - 1)) {
						// Reaching the last index appends the line without updating lastInsertPos.
						list.add(line); return;
					}

					lastInsert = list.get(checkIndex);
					SmTraceLine postLastInsert = list.get(checkIndex + 1);

					result = lineComparator.compare(lastInsert, line);
					if (result <= 0) {
						result = lineComparator.compare(line, postLastInsert);
						if (result < 0) {

							if (logger.isLoggable(Level.FINE)) {
								logger.fine("Move line " + line.getTraceLineSeqNum() + " back : " + (list.size() - checkIndex) +
										" places to correct time order");
							}
							list.add(checkIndex + 1, line);
							setLastInsertPos(checkIndex + 1);
							return;
						}
					}
					checkIndex++;
					continue;
				}
			}
		}

		int checkIndex = list.size() - 1;
		// the line sorts before the last insert position, so search backwards from there

		if (lastInsertPos != -1) {
			checkIndex = lastInsertPos;
		}
		while (true) {
			// The line is older than everything buffered, so it goes to the front and is counted
			// as one the buffer could not put back in order.
			if (checkIndex < 0) {
				logger.warning("Buffer was not enough to resync time for line: " + line.toString());
				bufferedNumMessagesOutOfSequence++;
				list.addFirst(line); 
				setLastInsertPos(0);
				return;
			}

			SmTraceLine oldLine = list.get(checkIndex);
			int result = lineComparator.compare(oldLine, line);
			if (result <= 0) break;
			checkIndex--;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Move line " + line.getTraceLineSeqNum() + " back : " + (list.size() - checkIndex) + " places to correct time order");
		}
		// Example from the tail: times [1,2,5,9] and a line at 3 stop at index 1 (time 2) and
		// insert at index 2.
		list.add(checkIndex + 1 , line);
		setLastInsertPos(checkIndex + 1);
	}

	int lastCheckIndex = -1;
}
