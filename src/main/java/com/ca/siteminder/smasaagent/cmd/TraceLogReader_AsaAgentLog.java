package com.ca.siteminder.smasaagent.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ASA agent log files into trace lines. A message starts with a line beginning with "[", and
 * any following lines that do not are folded into it.
 */
public class TraceLogReader_AsaAgentLog extends TraceLogReader_Abstract implements TraceLogReader {
	static Logger logger = Logger.getLogger(TraceLogReader_AsaAgentLog.class.getName());

	@Override
	protected TraceLogReader buildReader_Internal() {
		// Returns a fresh reader with no stream, format or buffer state.
		TraceLogReader_AsaAgentLog reader = new TraceLogReader_AsaAgentLog();
		return reader;
	}

	SmTraceLineFmt fmt = null;
	
	@Override
	public void setFmt(String fmtStr) {
		// Also called from readNext when a format line appears in the stream, replacing the
		// current format from then on.
		fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr);
	}
	public static String defaultFormat = "[TimeStamp][ThreadId][LogLevel][Pid][Tid][Message]";
	
	@Override
	public SmTraceLineFmt getFmt() {
		// The default format is built lazily on first use.
		if (fmt == null) setFmt(defaultFormat);
		return fmt;
	}
	
	@Override
	public void setFmt(SmTraceLineFmt fmt) {
		this.fmt = fmt;
	}
	
	public TraceLogReader_AsaAgentLog() {
		
	}
	
	public TraceLogReader_AsaAgentLog(BufferedReader in) {
		init(in);
	}
	
	public TraceLogReader_AsaAgentLog(BufferedReader in, File file) {
		init(in, file);
	}
	
	public TraceLogReader_AsaAgentLog(File file) {
		init(file);
	}

	@Override
	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		//TODO: Need to check if there is a defined pattern for ASA Agent Log File Names
		if (name.matches("SmWasAz.log")) return true;
		if (name.matches("SmWasAz.log.\\d+")) return true;
		return false;
	}

	@Override
	public void checkForReqdAttributes(File file,
			CheckTraceFileEventListener listener) {
	}
	
	// Main reading method for all AsaAgent messages.
	// Keep getting new lines until we get a syntactically correct AsaAgent log line
	//
	// Rethrows SmTraceLineFormatException as is
	// will correctly skip over AsaAgent lines that do not contain any informtion of use
	//
	@Override
	public SmTraceLine readNext(BufferedReader in) {
		String line = null;
		try {
			while (true) {
				line = in.readLine();
				if (line == null) return null;
				
				// For AsaAgent the first line for the message is the line that starts with a [  
				// If the next line does not begin with a [, it is a continuation line
				// Continuation lines must be merged into the previous line, before processing
				// Keep one line ahead
				in.mark(20000); // We know we will always have a line ahead, so mark is always in the buffer
				String nextLine = in.readLine();
				while ((nextLine != null)  && (!nextLine.startsWith("["))) {
					// Continuation text is appended with no separator.
					line = line+nextLine;
					in.mark(20000);
					nextLine = in.readLine();
				}
				// Rewinds to the last mark, the start of the next "[" line, so the next pass reads
				// it again. The read-ahead line must fit in the 20000-character mark limit for
				// reset to succeed.
				in.reset();
				
				
				if (isFormatLine(line)) {
					//TODO: replace with AsgAgentLog - specific format line
					setFmt(line);
					continue;
				}
				if (isUnderLine(line)) continue;
				if (!isLineOfInterest(line)) continue;;
				SmTraceLine traceLine =  parseLine(line);
				
				// Unparseable lines return null and are skipped; sequence numbers count only
				// returned lines.
				if (traceLine != null) {
					traceLine.setTraceLineFile(file);
					traceLine.setTraceLineSeqNum(incNumMessages());
					return traceLine;
				}
			} // end - while (true)
		} catch (SmTraceLine.SmTraceLineFormatException e) {
			throw (e);
		} catch(Exception e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Matches a two-digit day, three-letter month, four-digit year, then time with comma-separated
	 * milliseconds.
	 */
	Pattern timeStampPattern = Pattern.compile("(\\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2},\\d{3})");
	
	// Group 1 - Date: (\d{2} \w{3} \d{4})
	// Group 2 - Time: (\d{2}:\d{2}:\d{2},\d{3})
	// Group 3 - Thread Id: \[(.+?)\]
	// Group 4 - Log Level: \[(\w+?) *\] (log4j pads "INFO " and "WARN ")
	// Group 5 - Message: 
	Pattern logLine = Pattern.compile("\\[(\\d{2} \\w{3} \\d{4}) (\\d{2}:\\d{2}:\\d{2},\\d{3})\\] \\[(.+?)\\] \\[(\\w+?) *\\] (.*)$");
	Pattern lineStartPattern = Pattern.compile("^\\[d{2} \\w{3} \\d{4}");
	
	@Override
	public SmTraceLine parseLine(String line) {
		
		// Uses find() with no start anchor, so text before the first "[" is tolerated. Group 5
		// takes the rest of the merged line, continuations included.
		Matcher match = logLine.matcher(line);
		if (!match.find()) {
			 System.out.println("Skipping line - Unabled to parse server.log line : "+line);
			 return null;
		}
		
		String dateStr = match.group(1);
		String timeStr = match.group(2);
		String timestampStr = dateStr+" "+timeStr;
		Date timeStamp = SmTraceLine.parseAsaLogTimeFormat(timestampStr);
		if (timeStamp == null) {
			 System.out.println("Skipping line - Unabled to parse timestamp in server.log line : "+line);
			 return null;
		}
 		
		String threadStr = match.group(3);
				
		String logLevelStr = match.group(4);
		
		String messageStr = match.group(5);
		SmTraceLine traceLine = new SmTraceLine();
		traceLine.setRawDataLine(line);
		
		traceLine.setFmt(getFmt());
		
		traceLine.putValue("TimeStamp", timestampStr);
		traceLine.putValue("LogLevel", logLevelStr);
		traceLine.putValue("ThreadId", threadStr);
		// Pid has no source here and is left empty. Tid repeats the thread id, so every field of
		// the default format has a value.
		traceLine.putValue("Pid", "");
		traceLine.putValue("Tid", threadStr);
		traceLine.putValue("Message", messageStr);
		
		traceLine.setTimestamp(timeStamp);
		traceLine.setHasMilliSecTime(true);
		
		return traceLine;
	}
	
	@Override
	public Date findTimeStampInBuffer(BufferedReader in) {
		try {
			int i=0;
			// Scans at most 100 lines and consumes them from the reader; returns null if none
			// carries a timestamp.
			while (i++ < 100) {
				String line = in.readLine();
				if (line == null) return null;
				
				Date date = findTimeStampInLine(line);
				if (date != null) return date;
			}
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
		return null;
	}
	
	// NOTE: Overrides method in abstract class
	//   Date: \d{2} \w{3} \d{4}
	//   Time: \d{2}:\d{2}:\d{2},\d{3}
	//   TimeStamp Match: \d{2} \w{3} \d{4} \d{2}:\d{2}:\d{2},\d{3}
	@Override
	public Date findTimeStampInLine(String line) {
		Matcher match = timeStampPattern.matcher(line);
		if (match.find()) {
			String timestampStr = match.group(1);
			Date timeStamp = SmTraceLine.parseAsaLogTimeFormat(timestampStr);
			return timeStamp;
		}
		return null;
	}
	/**
	 * Orders lines by timestamp, then by sequence number.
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
	
	LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();
	
	@Override
	public SmTraceLine readNext() {
		// In buffered mode the list is kept in time order, so the head is the earliest buffered
		// line.
		if (!this.isUsingBuffer()) {
			return readNext(in);
		}
		checkBuffer();
		return list.pollFirst();
	}
		
	void checkBuffer() {
		try {
			while (true) {
				if (!in.ready()) return;
				// The inner loop keeps reading past this limit while the recorded insert position
				// resolves to the head.
				if (list.size() >= getBufferSize()) return;
				
				do {
					SmTraceLine line = readNext(in);
					// readNext returns null when no further parseable line is left
					if (line == null) return;
					addToList(line);
				} while ((in.ready()) && getLastInsertPos() == 0) ;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	void XaddToListZ(SmTraceLine line) {
		list.add(line);
	}
	
	/** NOTE:
	 * This algorithm finds the slot to insert the new line by traversing from the end of the list
	 * Could be a performance problem if the newly added line is often a few lines from the end
	 */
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
		
		// need to insert the line somewhere in the list
		int checkIndex = list.size()-1;
		while (true) {
			if (checkIndex < 0) {
				logger.warning("Buffer was not enough to resync time for line: "+line.toString());
				list.addFirst(line);
				return;
			}
			SmTraceLine oldLine = list.get(checkIndex);
			if (lineComparator.compare(oldLine, line) <=0) break;
			checkIndex--;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+ (list.size()-checkIndex) +" places to correct time order");
		}
		list.add(checkIndex+1, line);
	}
	
	/**
	 * Stored as size minus index so it survives pollFirst. Index 7 of 10 is stored as 3; after one
	 * poll, 9 - 3 = 6 still names the same line.
	 */
	int lastInsertPos = -1; // used as a reverse offset
	int getLastInsertPos() {
		if (lastInsertPos == -1) return -1;
		int idx = list.size() - lastInsertPos;
		if (idx < 0) return -1;
		return idx;
	}
	
	void setLastInsertPos(int pos) {
		if (pos==-1) {
			lastInsertPos = -1;
			return;
		} else {
			lastInsertPos = list.size()- pos;
		}
	}
	
	void addToList(SmTraceLine line) {
		SmTraceLine lastLine = list.peekLast();
		if (lastLine == null) {
			list.add(line); 
			return;
		}
		
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();
		if (lastTime <= time) {
			list.add(line); return;
		}
		
		//Used for stats reporting
		rawNumMessagesOutOfSequence++;
		
		// need to insert the line somewhere in the list
		// NOTE: First, try to insert the line right after the last line inserted
		// Try to avoid looping through the list, which will get slower as the list gets bigger
		int lastInsertPos = getLastInsertPos();

		// If lived till here, last line insert was not at the end
		// Check if lastInsertPos is set to the end
		// If it is, set it to negative - so we don't go through this again
		if ((lastInsertPos != -1) && (lastInsertPos >= list.size()-1)) {
			lastInsertPos = -1;
			setLastInsertPos(-1);
		}
		
		// If there was a previous insert, starting back from there, try to find the slot 
		//   for the new line
		if (lastInsertPos != -1) {
			int checkIndex = lastInsertPos;
			SmTraceLine lastInsert = list.get(checkIndex);
			int timeComp = lineComparator.compare(lastInsert, line);
			// If the last inserted line is not later than the new one, the slot lies after it, so
			// scan forward. Otherwise fall through and scan backward from it.
			if (timeComp <=0) {
				// last insert pos is in the past. 
				//   Try one position forward is the next line
				while (true) {
					// If we are at the end, I hit the pos is the last pos
					if (checkIndex == list.size()-1) {
						list.add(line);
						return;
					}
					
					// If the new line is larger than the item it line after the last
					//    and is smaller than the next, then we found the slot,
					//   just break out and return the before item
					lastInsert = list.get(checkIndex); 
					SmTraceLine postLastInsert = list.get(checkIndex+1);
					// The new line goes after every earlier-or-equal line, so equal timestamps
					// keep read order.
					if (lineComparator.compare(lastInsert, line) <=0 && lineComparator.compare(line, postLastInsert)<0) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+ (list.size()-checkIndex) +" places to correct time order");
						}
						list.add(checkIndex+1, line);
						setLastInsertPos(checkIndex+1);
						return;
					}
					checkIndex++;
				}
			}
		}
		
		// last insert pos is in the future or doesn't exist. 
		//   Start from there (or from the end), try to find the slot
		int checkIndex = list.size()-1;
		if (lastInsertPos != -1) checkIndex = lastInsertPos;
		while (true) {
			// No buffered line is earlier or equal, so the line goes to the head and is counted as
			// unresolved within the buffer.
			if (checkIndex < 0) {
				logger.warning("Buffer was not enough to resync time for line: "+line.toString());
				bufferedNumMessagesOutOfSequence++;
				list.addFirst(line);
				setLastInsertPos(0);
				return;
			}
			SmTraceLine oldLine = list.get(checkIndex);
			int timeComp = lineComparator.compare(oldLine, line);
			if (timeComp <=0) break;
			checkIndex--;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Move line "+line.getTraceLineSeqNum()+" back : "+ (list.size()-checkIndex) +" places to correct time order");
		}
		list.add(checkIndex+1, line);
		setLastInsertPos(checkIndex+1);
	}
	
	int lastCheckIndex = -1;
	
}
