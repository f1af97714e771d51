/*
 * Reads trace log text into parsed SmTraceLine records and offers file-level checks built on the
 * same reading rules. A caller builds a reader (a subclass supplies the instance through
 * buildReader_Internal), attaches input with init, and then reads repeatedly. Each read skips
 * banner, header and underline lines, joins wrapped lines, applies the filters and the bracket
 * substitutions, and then parses with the current format. Header lines change that format as they
 * go by. Shared state carries over between calls: the stream and file, the first-read flag, the
 * filter's match-last flag and the message counter that numbers records. The remaining methods
 * open files themselves to find timestamps, first or last records, missing fields and gaps between
 * files, and to sort files by time.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine.SmTraceLineFormatException;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.ReverseLineInputStream;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TraceLogReader_Abstract implements TraceLogReader {

	/**
	 * Building the substitution list reads the Config lists here, so configuration must already be
	 * loaded when any reader is constructed.
	 */
	public TraceLogReader_Abstract() {
		super();
		fillKnownBadMessagesList();
	}
	
	
	/*
	 * Stats for reporting
	 */
	protected int numMessages = 0;
	public int getNumMessages() {
		return numMessages;
	}
	/**
	 * This is a post-increment, so it returns the value before the increase. The first record read
	 * gets sequence number 0, the next gets 1, and so on.
	 */
	public int incNumMessages() {
		return numMessages++;
	}
	public void setNumMessages(int numMessages) {
		this.numMessages = numMessages;
	}
	
	protected int rawNumMessagesOutOfSequence = 0;
	public int getRawNumMessagesOutOfSequence() {
		return rawNumMessagesOutOfSequence;
	}
	public void setRawNumMessagesOutOfSequence(int rawNumMessagesOutOfSequence) {
		this.rawNumMessagesOutOfSequence = rawNumMessagesOutOfSequence;
	}
	protected int bufferedNumMessagesOutOfSequence = 0;
	public int getBufferedNumMessagesOutOfSequence() {
		return bufferedNumMessagesOutOfSequence;
	}
	public void setBufferedNumMessagesOutOfSequence(int bufferedNumMessagesOutOfSequence) {
		this.bufferedNumMessagesOutOfSequence = bufferedNumMessagesOutOfSequence;
	}
	
	/*
	 * Buffer handling
	 */
	boolean usingBuffer = true;
	public boolean isUsingBuffer() {
		return usingBuffer;
	}
	public void setUsingBuffer(boolean usingBuffer) {
		this.usingBuffer = usingBuffer;
	}
	
	
	protected int numLinesToBuffer = 5000;
	public void setBufferSize(int numLinesToBuffer) {
		this.numLinesToBuffer = numLinesToBuffer; 
	}
	public int getBufferSize() {
		return numLinesToBuffer;
	}
	/**
	 * When true, a physical line that does not end with ']' is joined with the lines after it.
	 * getLastLine turns this off because it reads the file backwards.
	 */
	boolean allowReadMultipleLines = true;
	public boolean isAllowReadMultipleLines() {
		return allowReadMultipleLines;
	}
	public void setAllowReadMultipleLines(boolean allowReadMultipleLines) {
		this.allowReadMultipleLines = allowReadMultipleLines;
	}
	
	/*
	 * Factory method implemented by sub classes
	 */
	protected abstract TraceLogReader buildReader_Internal();
	
	/**
	 * The new reader receives this reader's current format, so it parses with the same field
	 * layout even before it sees a header line. No input is attached yet.
	 */
	public TraceLogReader buildReader() {
		TraceLogReader logReader = buildReader_Internal();
		logReader.setFmt(getFmt());
		return logReader;
	}

	public TraceLogReader buildReader(File file) {
		TraceLogReader traceLogReader = buildReader();
		traceLogReader.init(file);
		return traceLogReader;
	}
	public TraceLogReader buildReader(BufferedReader in) {
		TraceLogReader traceLogReader = buildReader();
		traceLogReader.init(in);
		return traceLogReader;
	}
	public TraceLogReader buildReader(BufferedReader in, File file) {
		TraceLogReader traceLogReader = buildReader();
		traceLogReader.init(in, file);
		return traceLogReader;
	}
	
	
	/*
	 * Input reader
	 */
	protected BufferedReader in = null;
	protected File file = null;
	/**
	 * The file is opened with the platform default charset. A missing file surfaces as an
	 * unchecked RuntimeException. The stream belongs to this reader until close().
	 */
	public void init(File file) {
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			init(in, file);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	public void init(BufferedReader in) {
		init(in, null);
	}
	/**
	 * The supplied reader is held as it is. The file is used only to name the source in format
	 * errors and to tag parsed records, and it may be null.
	 */
	public void init(BufferedReader in, File file) {
		this.in = in;
		this.file = file;
	}
	
	/**
	 * readNext consults this flag so that the local-time header check runs once per reader, before
	 * the first record is consumed.
	 */
	boolean firstRead = true;
	public boolean isFirstRead() {
		return firstRead;
	}
	public void setFirstRead(boolean firstRead) {
		this.firstRead = firstRead;
	}

	protected void checkIfFirstRead() {
		if (isFirstRead()) {
			checkIfChangeToLocalTime();
			setFirstRead(false);
		}
	}
	
	/**
	 * Checks the header of the file for the line "Logging and Trace output in local time"
	 * if found then leave the buffered reader immediately after 
	 */
	void checkIfChangeToLocalTime() {
		// At most 20 lines are inspected. The first mark lets reset rewind to the start when the
		// marker is absent. When the marker is found, the mark moves past it, so reset leaves the
		// reader just after the marker line and the lines before it are skipped. If more than
		// 100000 characters are read before reset, the mark is invalid and the IOException becomes
		// a RuntimeException.
		try {
			int i = 0;
			in.mark(100000);
			while (i++ < 20) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				if (line.contains("Logging and Trace output in local time")) {
					// now position it at the next line
					in.mark(20000);
					break;
				}
			}
			in.reset();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * A line containing any one of the three tags is taken as a column header that defines the
	 * field layout. For example, "[Date][Time][Pid]..." returns true.
	 */
	public boolean isFormatLine(String line) {
		if (line.indexOf("[Date]") != -1) {
			return true;
		}
		if (line.indexOf("[Time]") != -1) {
			return true;
		}
		if (line.indexOf("[PreciseTime]") != -1) {
			return true;
		}
		return false;
	}

	public boolean isUnderLine(String line) {
		if (line.indexOf("[====]") != -1) {
			return true;
		}
		return false;
	}

	
	/**
	 * An empty list means that every line is of interest.
	 */
	ArrayList<SmLineMatcher> filterItemPatterns = new ArrayList<SmLineMatcher>();
	/**
	 * A new list is assigned rather than the old one being cleared, so a list earlier given to
	 * setFilters or obtained from getFilters keeps its contents. setFilters stores the caller's
	 * list itself, so a later addFilters also changes that caller's list.
	 */
	public void clearFilters() {
		filterItemPatterns = new ArrayList<SmLineMatcher>();
	}
	public void addFilters(ArrayList<SmLineMatcher> newFilterItemPatterns) {
		this.filterItemPatterns.addAll(newFilterItemPatterns);
	}
	public void setFilters(ArrayList<SmLineMatcher> newFilterItemPatterns) {
		this.filterItemPatterns = newFilterItemPatterns;
	}
	public ArrayList<SmLineMatcher> getFilters() {
		return filterItemPatterns;
	}
	/* 
	 * When set, the line following a matching line is also treated as a line of interest.
	 */
	boolean filterMatchPatternPlusOne = true;
	public boolean isFilterMatchPatternPlusOne() {
		return filterMatchPatternPlusOne;
	}

	public void setFilterMatchPatternPlusOne(boolean filterMatchPatternPlusOne) {
		this.filterMatchPatternPlusOne = filterMatchPatternPlusOne;
	}
	
	/**
	 * This carries over between calls so that the line following a match can also pass.
	 */
	boolean filterMatchedLastItem = false;
	/**
	 * Example with one filter matching "A", applied to lines "A", "B", "C". "A" matches and sets
	 * the flag. "B" does not match, but the old flag is true, so it passes and the flag is
	 * cleared. "C" is rejected. Only one extra line passes after each match. Header and underline
	 * lines never reach this method, so they leave the flag unchanged.
	 */
	public boolean isLineOfInterest(String line) {
		if (filterItemPatterns.size() == 0) {
			return true;
		}
		for (SmLineMatcher lineMatcher : filterItemPatterns) {
			if ( lineMatcher.find(line)) {
				filterMatchedLastItem = true;
				return true;
			}
		}
		boolean oldMatchLastItem = filterMatchedLastItem;
		filterMatchedLastItem = false;
		if (isFilterMatchPatternPlusOne()) {
			if (oldMatchLastItem) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This reads the next accepted line and builds a format from its text. It returns null at end
	 * of input.
	 */
	public SmTraceLineFmt readNextAsFmt(BufferedReader in) {
		String line = readNextLine(in);
		if (line == null) {
			return null;
		}
		SmTraceLineFmt newFmt = new SmTraceLineFmt(line);
		return newFmt;
	}
	
	/**
	 * This runs the same skip, join and filter loop as readNext but returns the substituted text
	 * without parsing it and without the first-read header check. Joining here appends lines until
	 * the combined text ends with ']', with no lookahead.
	 */
	public String readNextLine(BufferedReader in) {
		String line = null;
		boolean foundStartTraceHeaderLine = false;
		
		try {
			while (true) {
				line = in.readLine();
				if (line == null) {
					return null;
				}
				// Configuration-update banner lines are dropped entirely.
				if (line.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1) {
					continue;
				}
				// A complete record ends with ']'. Anything else is treated as wrapped onto
				// following lines, which are appended with no separator, so the original line
				// breaks are lost.
				if ( ! line.trim().endsWith("]")) {
					String origLine = line;
					if (isAllowReadMultipleLines()) {
						int counter = 0;
						String line2;
						while ( ! line.trim().endsWith("]")) {
							line2 = in.readLine();
							if (line2 == null) {
								break;
							}
							// A notice is printed once per 1000 appended lines, for example after
							// the 1000th and 2000th, while no terminator has been found.
							if (++counter % 1000 == 0) {
								System.err.println("Unable to find correct line terminator ']' : " + origLine);
							}
							line += line2;
						}
					}
					// This is reached when end of input arrived first or joining is disabled. The
					// error names the file only when one was given to init.
					if ( ! line.trim().endsWith("]")) {
						String msg = "";
						if (file != null) {
							msg += "File:" + file.getName(); 
						}						
						msg += " line missing closing ']' : " + origLine;
						throw new SmTraceLineFormatException(msg);
					}
				}
				
				// Each header line replaces the format for the lines after it, so a stream with
				// several headers switches layout partway through.
				if (isFormatLine(line)) {
					setFmt(line);
					foundStartTraceHeaderLine = true;
					continue;
				}
				if (isUnderLine(line)) {
					continue;
				}
				if (isLineOfInterest(line)) {
					break;
				}
			}
			line = substKnownBadMessages(line);
			return line;
		} catch (SmTraceLineFormatException e) {
			throw e;
		} catch (Exception e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}		 	
	}
	/**
	 * checkIfFirstRead positions the field in, while the loop reads the parameter. The parameter
	 * should therefore be that same reader for the header skip to take effect.
	 */
	public SmTraceLine readNext(BufferedReader in) {
		String line = null;
		boolean foundStartTraceHeaderLine = false;
		checkIfFirstRead();
		try {
			while (true) {
				line = in.readLine();
				if (line == null) {
					return null;
				}
				if (line.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1) {
					continue;
				}
				if ( ! line.trim().endsWith("]")) {
					String origLine = line;
					if (isAllowReadMultipleLines()) {
						int counter = 0;
						// join following lines until the line ends with ']' and the next one starts with '['
						in.mark(50000);
						String nextLine = in.readLine();
						while (nextLine != null && (!line.trim().endsWith("]")  ||  ! nextLine.startsWith("["))) {
							if (++counter % 1000 == 0) {
								System.err.println("Unable to find correct line terminator ']' : " + origLine);
							}
							line += nextLine;
							in.mark(50000);
							nextLine = in.readLine();	
						}
						// This rewinds to the mark taken just before the last lookahead read, so
						// the line that ended the join, or the end of input, is seen again by the
						// next read.
						in.reset();
					}
					if ( ! line.trim().endsWith("]")) {
						String msg = "";
						if (file != null) {
							msg += "File:" + file.getName(); 
						}						
						msg += " line missing closing ']' : " + origLine;
						throw new SmTraceLineFormatException(msg);
					}
				}
				
				if (isFormatLine(line)) {
					setFmt(line);
					foundStartTraceHeaderLine = true;
					continue;
				}
				if (isUnderLine(line)) {
					continue;
				}
				if (isLineOfInterest(line)) {
					break;
				}
			}
			line = substKnownBadMessages(line);
			
			// foundStartTraceHeaderLine is true only if a header line was consumed during this
			// particular call.
			SmTraceLine traceLine = parseLine(line);
			traceLine.setFoundStartTraceHeaderLine(foundStartTraceHeaderLine);
			traceLine.setTraceLineFile(this.file);
			traceLine.setTraceLineSeqNum(incNumMessages());
			return traceLine;
		} catch (SmTraceLineFormatException e) {
			throw e;
		} catch (Exception e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}		 	
	}
	
	/**
	 * This variant uses the simple join without lookahead, as readNextLine does, and never
	 * performs the first-read header check. In all other respects it builds records exactly as
	 * readNext does.
	 */
	public SmTraceLine XreadNext(BufferedReader in) {
		String line = null;
		boolean foundStartTraceHeaderLine = false;
		try {
			while (true) {
				line = in.readLine();
				if (line == null) {
					return null;
				}
				if (line.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1) {
					continue;
				}
				if ( ! line.trim().endsWith("]")) {
					String origLine = line;
					if (isAllowReadMultipleLines()) {
						int counter = 0;
						String line2;
						while ( ! line.trim().endsWith("]")) {
							line2 = in.readLine();
							if (line2 == null) {
								break;
							}
							if (++counter % 1000 == 0) {
								System.err.println("Unable to find correct line terminator ']' : " + origLine);
							}
							line += line2;
						}
					}
					if ( ! line.trim().endsWith("]")) {
						String msg = "";
						if (file != null) {
							msg += "File:" + file.getName(); 
						}						
						msg += " line missing closing ']' : " + origLine;
						throw new SmTraceLineFormatException(msg);
					}
				}
				
				if (isFormatLine(line)) {
					setFmt(line);
					foundStartTraceHeaderLine = true;
					continue;
				}
				if (isUnderLine(line)) {
					continue;
				}
				if (isLineOfInterest(line)) {
					break;
				}
			}
			line = substKnownBadMessages(line);
			
			SmTraceLine traceLine = parseLine(line);
			traceLine.setFoundStartTraceHeaderLine(foundStartTraceHeaderLine);
			traceLine.setTraceLineFile(this.file);
			traceLine.setTraceLineSeqNum(incNumMessages());
			return traceLine;
		} catch (SmTraceLineFormatException e) {
			throw e;
		} catch (Exception e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}		 	
	}
	
	/**
	 * The format in effect at this moment is used, so a format must be set, either by a header
	 * line or by buildReader, before a line is parsed.
	 */
	public SmTraceLine parseLine(String line) {
		SmTraceLine traceLine = new SmTraceLine();
		traceLine.setRawDataLine(line);
		traceLine.setFmt(getFmt());
		traceLine.readLine(line);
		return traceLine;
	}

	/**
	 * Each compiled pattern marks text in which every "][" is later split into "] [".
	 */
	ArrayList<Pattern> substList = new ArrayList<Pattern>();
	public void addSubst(String patternStr) {
		Pattern pattern = Pattern.compile(patternStr);
		substList.add(pattern);
	}
	/**
	 * The built-in entries target adjacent-bracket sequences that occur inside message text.
	 * Quoted entries match literally and the others are regular expressions. Configured literal
	 * values are quoted and configured patterns are compiled as given, so an invalid configured
	 * pattern fails construction with PatternSyntaxException.
	 */
	void fillKnownBadMessagesList() {
		addSubst("\\[DataDirect\\]\\[ODBC \\d+ driver\\]\\[\\d+\\]");
		addSubst(Pattern.quote("[DataDirect][ODBC MySQL Wire Protocol driver][MySQL]"));

		
		addSubst(Pattern.quote("DataDirect][ODBC"));
		addSubst(Pattern.quote("Branded][ODBC"));
		addSubst(Pattern.quote("driver][Oracle"));
		
		addSubst(Pattern.quote("][ODBC Driver Manager"));
		addSubst(Pattern.quote("Server Driver][SQL Server"));
		addSubst(Pattern.quote("Server Driver][DBNETLIB"));

		// The reluctant .*? makes each match end at the first "]]" after the phrase.
		addSubst("Ping Connection.*?\\]\\]");
		addSubst("Add Connections.*?\\]\\]");
		/*
		 * Cases with an extra @ inside a bracketed connection name, e.g. [$DSN@database@name@]
		 */
		addSubst(Pattern.quote("@][@"));
		
		/*
		 * Process the configured additions
		 */
		for (String value : Config.getBadMessageLiteralSubstList()) {
			addSubst(Pattern.quote(value));
		}
		for (String value : Config.getBadMessagePatternSubstList()) {
			addSubst(value);
		}
	}
	protected String substKnownBadMessages(String line) {
		for (Pattern pattern : substList) {
		    Matcher matcher = pattern.matcher(line);
		    while (matcher.find()) {
		        // get the matching group
		        String from = matcher.group();

		        // get the replacement by separating "][" in the found group with a space
		        String to = from.replaceAll( "\\]\\[", "] [" );

		        // do the replacement
		        line = line.replace(from, to);
		    }
		}
		return line;
	}

	
	/**
	 * Format generation is delegated to SmTraceLineFmtCreator, which receives this reader as its
	 * line source.
	 */
	public void genFmtFromRefFile(File mapFile, File refFile) {
		SmTraceLineFmtCreator fmtCreator = new SmTraceLineFmtCreator(this, SmTraceLineFmt.LogSrcType.SmTraceLog);
		fmtCreator.generateFromFile(mapFile, refFile);
	}
	
	/**
	 * This returns true only when the very first physical line is a header. Any failure, including
	 * a missing file, is logged and yields false. The stream is closed in every case.
	 */
	public boolean checkFileForFmtLine(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = in.readLine();
			if (line == null) {
				return false;
			}
			
			if ( ! isFormatLine(line)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			Utils.logException(e);
		} finally {
			close(in);
		}
		return false;
	}

	/**
	 * This works like checkFileForFmtLine, but on success it builds the format from the first line
	 * and tags it with the file.
	 */
	public SmTraceLineFmt getFileFmtLine(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = in.readLine();
			if (line == null) {
				return null;
			}
			
			if ( ! isFormatLine(line)) {
				return null;
			}
			SmTraceLineFmt fmt = new SmTraceLineFmt(line);  
			fmt.setFmtLineFile(file);
			return fmt;
		} catch (Exception e) {
			Utils.logException(e);
		} finally {
			close(in);
		}
		return null;
	}

	
	/**
	 * This returns the earliest timestamp among the first 1000 lines rather than the first one
	 * found, so slightly out-of-order lines near the start do not raise the start time.
	 */
	public Date getFirstTimeStampFromFile(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			return findEarliestTimeStampInBuffer(in);			
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			close(in);
		}
	}
	/**
	 * ReverseLineInputStream supplies the lines last-first, so the first timestamp found is that
	 * of the latest line carrying one, searched within the last 1000 lines.
	 */
	public Date getLastTimeStampFromFile(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new ReverseLineInputStream(file)));

			return findTimeStampInBuffer(in);			
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);			
		} finally {
			close(in);
		}
	}
	
	// time fields
	static Pattern dateFieldPattern = Pattern.compile("\\[(\\d{2}/\\d{2}/\\d{4})\\]");  // [06/17/2011]
	static Pattern timeFieldPattern = Pattern.compile("\\[(\\d{2}:\\d{2}:\\d{2})\\]");  // [01:40:46]
	static Pattern preciseTimeFieldPattern = Pattern.compile("\\[(\\d{2}:\\d{2}:\\d{2}\\.\\d{3})\\]");  // [01:40:46.123]
	static Pattern bugPeciseTimeFieldPattern = Pattern.compile("\\[(\\d{2}:\\d{2}:\\d{2}\\.\\d+)\\]");  // [01:40:46.1]
	/**
	 * This is a combined form with a textual weekday and month, date, year and time inside one
	 * bracket pair.
	 */
	static Pattern dateTimeFieldPattern = Pattern.compile("\\[(\\w{3} \\w{3} \\d{1,2} \\d{4} \\d{2}:\\d{2}:\\d{2})\\]");
	static Pattern wwsiDateTimeFieldPattern = Pattern.compile("\\[(\\d{2}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2})-");  // [07/10/12 08:00:41-6-8-9]
	
	/**
	 * Lookup order: the combined textual form, then the combined form ending in '-', then a
	 * separate date joined with a time. Precise time with exactly three fractional digits is tried
	 * before any digit count, which is tried before plain seconds. For example, "[01:40:46.123]"
	 * is parsed directly, while "[01:40:46.1]" first passes through fixPreciseTime. The plain time
	 * pattern needs ']' right after the seconds, so it never matches a precise time.
	 */
	public Date findTimeStampInLine(String line) {
		
		if (line == null) {
			return null;
		}
		
		// check for the DateTime field
		Matcher match = dateTimeFieldPattern.matcher(line);
		if (match.find()) {
			String dateTimeStr = match.group(1);
			Date date = SmTraceLine.parseSmPsLogDateTimeFormat(dateTimeStr);
			return date;
		}
		// check for the WWSI date time field
		match = wwsiDateTimeFieldPattern.matcher(line);
		if (match.find()) {
			String timeStr = match.group(1);
			Date date = SmTraceLine.parseWWSILogDateTimeStamp(timeStr);
			return date;
		}
		
		String dateStr = null;
		// check the the Date field
		match = dateFieldPattern.matcher(line);
		if (match.find()) {
			dateStr = match.group(1);
		} else {
			// Without a date field, the line yields null unless missing dates are allowed. In that
			// case a fixed date is paired with the time, so only times of day are comparable.
			if (! SmTraceLineFmt.isIgnoreMissingDate()) {
				return null;
			}
			dateStr = "01/01/2012";
		}
		// check for TIme field
		match = preciseTimeFieldPattern.matcher(line);
		if (match.find()) {
			String timeStr = match.group(1);
			String dateTimeStr = dateStr + " " + timeStr;
			Date date = SmTraceLine.parseTraceLogPreciseTimeFormat(dateTimeStr);
			return date;
		}
		match = bugPeciseTimeFieldPattern.matcher(line);
		if (match.find()) {
			String timeStr = match.group(1);
			timeStr = SmTraceLine.fixPreciseTime(timeStr);
			String dateTimeStr = dateStr + " " + timeStr;
			Date date = SmTraceLine.parseTraceLogPreciseTimeFormat(dateTimeStr);
			return date;
		}
		match = timeFieldPattern.matcher(line);
		if (match.find()) {
			String timeStr = match.group(1);
			String dateTimeStr = dateStr + " " + timeStr;
			Date date = SmTraceLine.parseTraceLogDateTimeFormat(dateTimeStr);
			return date;
		}
		return null;
	}
	
	/**
	 * The search starts from the reader's current position and returns the first timestamp within
	 * 1000 lines. It returns null if there is none or the input ends first.
	 */
	public Date findTimeStampInBuffer(BufferedReader in) {
		try {
			Date date;
			String line;
			int i = 0;
			while (i++ < 1000) {
				line = in.readLine();
				if (line == null) {
					break;
				}
				date = findTimeStampInLine(line);
				if (date != null) {
					return date;
				}
				
			}			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		return null;
	}
	/**
	 * All of the up to 1000 lines are scanned, and the earliest timestamp seen is kept. The result
	 * is null when no line has a timestamp.
	 */
	public Date findEarliestTimeStampInBuffer(BufferedReader in) {
		try {
			Date date;
			String line;
			Date  earliestDate = null;
			int i = 0;
			while (i++ < 1000) {
				line = in.readLine();
				if (line == null) {
					break;
				}
				date = findTimeStampInLine(line);
				if (date != null) {
					if (earliestDate == null  ||  date.before(earliestDate)) {
						earliestDate = date;
					}
				}
			}
			return earliestDate;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A separate reader is used, so this reader's position and counters are untouched. The reader
	 * is closed even if parsing throws. The result is null when the file has no accepted record.
	 */
	public SmTraceLine getFirstLine(File file) {
		TraceLogReader reader = buildReader(file);
		try {
			reader.setUsingBuffer(false);
			SmTraceLine traceLine = reader.readNext();
			return traceLine;
		} finally {
			reader.close();
		}
	}
	/**
	 * Because the copied format comes from buildReader, backward reading can still parse records
	 * even though the header line comes last. Joining is disabled because continuation lines would
	 * arrive before the line they belong to. No file is passed to init, so format errors from this
	 * read do not name the file.
	 */
	public SmTraceLine getLastLine(File file) {
		TraceLogReader reader = buildReader();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new ReverseLineInputStream(file)));
			reader.setAllowReadMultipleLines(false);  // since going backwards
			reader.init(in);
			reader.setUsingBuffer(false);
			SmTraceLine traceLine = reader.readNext();
			return traceLine;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Only the first accepted record is checked. Missing Tid or Message, or an unparseable
	 * timestamp, counts as an error, and the other missing fields are warnings. A missing
	 * PreciseTime is only a warning when Time exists. The result is HTML-marked text, or null when
	 * nothing was found. Exceptions other than format errors propagate after the reader is closed.
	 */
	public String checkForReqdAttributes(File file) {
		TraceLogReader reader = buildReader(file);
		reader.setUsingBuffer(false);
		String errorMsg = "";
		String warningPrefix = "<i><font color=yellow>Warning</font></i>";
		String errorPrefix = "<i><font color=red>Error</font></i>";
		try {
			SmTraceLine traceLine = reader.readNext();
			if (traceLine == null) {
				throw new SmTraceLineFormatException("File:" + file.getName() + " contains no trace lines");
			}
			String attr = "Date";
			if (traceLine.getValue(attr) == null) {
				errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "Pid";
			if (traceLine.getValue(attr) == null) {
				errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "PreciseTime";
			if (traceLine.getValue(attr) == null) {
				String attr2 = "Time";
				if (traceLine.getValue(attr2) != null) {
					errorMsg += warningPrefix + " : [" + attr 
					         + "] field is missing from trace - [" + attr2 + "] will be used but is not as accurate<br>";
				} else {
					errorMsg += errorPrefix + " : [" + attr + "] field is missing from trace<br>";
				}
			}
			
			attr = "SrcFile";
			if (traceLine.getValue(attr) == null) {
				errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "Function";
			if (traceLine.getValue(attr) == null) {
				errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "Tid";
			if (traceLine.getValue(attr) == null) {
				errorMsg += errorPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "Message";
			if (traceLine.getValue(attr) == null) {
				errorMsg += errorPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			if (traceLine.getTimestampNoError() == null) {
				errorMsg += errorPrefix + " : Unable to get timestamp from record, unable to parse one of : [Date][Timestamp] or [Time] - missmatched field mapping?<br>";
			}
		} catch (SmTraceLineFormatException e) {
			errorMsg += "Error : " + e.getMessage();
		} finally {
			reader.close();
		}
		if (errorMsg.length() == 0) {
			errorMsg = null;
		}
		return errorMsg;
	}
	
	/**
	 * The checks and severities match the string-returning version, but each finding goes to the
	 * listener as plain text.
	 */
	public void checkForReqdAttributes(File file, CheckTraceFileEventListener listener) {
		TraceLogReader reader = buildReader(file);
		reader.setUsingBuffer(false);
		try {
			SmTraceLine traceLine = reader.readNext();
			if (traceLine == null) {
				throw new SmTraceLineFormatException("File:" + file.getName() + " contains no trace lines");
			}
			String attr = "Date";
			if (traceLine.getValue(attr) == null) {
				String msg = "[" + attr + "] field is missing from trace";
				listener.addWarning(msg);
			}
			
			attr = "Pid";
			if (traceLine.getValue(attr) == null) {
				String msg = "[" + attr + "] field is missing from trace";
				listener.addWarning(msg);
			}
			
			attr = "PreciseTime";
			if (traceLine.getValue(attr) == null) {
				String attr2 = "Time";
				if (traceLine.getValue(attr2) != null) {
					String msg = "[" + attr + "] field is missing from trace - [" + attr2 + "] will be used but is not as accurate";
					listener.addWarning(msg);
				} else {
					String msg = "[" + attr + "] field is missing from trace";
					listener.addError(msg);
				}
			}
			
			attr = "SrcFile";
			if (traceLine.getValue(attr) == null) {
				String msg = "[" + attr + "] field is missing from trace";
				listener.addWarning(msg);
			}
			
			attr = "Function";
			if (traceLine.getValue(attr) == null) {
				String msg = "[" + attr + "] field is missing from trace";
				listener.addWarning(msg);
			}
			
			attr = "Tid";
			if (traceLine.getValue(attr) == null) {
				String msg = "[" + attr + "] field is missing from trace";
				listener.addError(msg);
			}
			
			attr = "Message";
			if (traceLine.getValue(attr) == null) {
				String msg = "[" + attr + "] field is missing from trace";
				listener.addError(msg);
			}
			
			if (traceLine.getTimestampNoError() == null) {
				String msg = "Unable to get timestamp from record, unable to parse one of : [Date][Timestamp] or [Time] - missmatched field mapping?";
				listener.addError(msg);
			}
		} catch (SmTraceLineFormatException e) {
			String msg = "Parse Error : " + e.getMessage();
			listener.addError(msg);
		} finally {
			reader.close();
		}
	}
	
	/**
	 * The list is expected in time order, as produced by sortFiles. Processing stops at the first
	 * file whose start or end time cannot be found, and no range is reported then. Example: the
	 * previous file ends at 10:00:00.000. A start of 09:59:59.000 gives a gap of -1000, which is
	 * within the 2000 backward tolerance, so nothing is reported. A start of 10:00:30.000 gives
	 * 30000, which exceeds 20000 and produces a gap warning.
	 */
	public void checkDateRange(ArrayList<File> filelist, CheckTraceFileRangeEventListener listener) {
		Date traceStartTime = null;
		Date traceEndTime = null;
		Date prevEndTime = null;
		Date prevStartTime = null;
		File prevFile = null;
		for (File file : filelist) {
			Date startTime = getFirstTimeStampFromFile(file);
			Date endTime = getLastTimeStampFromFile(file);
			if (startTime == null) {
				listener.addError("Unable to parse [Date] [Time] or [PreciseTime] from first line in : " + file.getName());
				return;
			}
			if (endTime == null) {
				listener.addError("Unable to parse [Date] [Time] or [PreciseTime] from last line in : " + file.getName());
				return;
			}
			if (traceStartTime == null  ||  traceStartTime.after(startTime)) {
				traceStartTime = startTime;
			}
			if (traceEndTime == null  ||  traceEndTime.before(endTime)) {
				traceEndTime = endTime;
			}
			
			// Nothing is compared for the first file, since it has no predecessor.
			if (prevEndTime != null) {
				if ( prevEndTime.before(startTime)) {
					// all is well
				}
				long gapTime = startTime.getTime() - prevEndTime.getTime();
				long backwardTolerance = 2000;  // 2 seconds
				long forwardTolerance = 20000;  // 20 seconds
				
				// A negative gap and a gap above the forward tolerance cannot both occur, so a
				// file boundary produces at most one kind of report.
				if (gapTime < 0) {  // if this is the case then - this file starts before end of the previous file
					if (Math.abs(gapTime) > backwardTolerance) {
					String msg = "The input files are not in time sorted order:";
					listener.addError(msg);
					msg = "Time " + SmTraceLine.formatPreciseTimeFormat(prevEndTime) 
	 						+ " at end of file " + prevFile.getName();
					listener.addError(msg);
					msg = " is followed by "
	 						+ SmTraceLine.formatPreciseTimeFormat(startTime)
	 						+ " at start of next file: " + file.getName();
					listener.addError(msg);
					}
				}
				if (gapTime > forwardTolerance) {
					String msg = "There is a "
	 							+ Utils.convertMilliToHuman(gapTime) 
	 							+ " time gap from " 
	 							+ prevFile.getName() 
	 							+ " to " 
	 							+ file.getName();
					listener.addWarning(msg);
				}
			}
			
			prevStartTime = startTime;
			prevEndTime = endTime;
			prevFile = file;
		}
		
		// The overall range runs from the smallest start to the largest end over all files. It is
		// reached only when every file yielded both timestamps.
		listener.addTraceTimeRange(traceStartTime, traceEndTime);
	}
	
	public boolean checkForPreciseTimeFmtBug(File file) {
		return false;
	}
	
	/**
	 * A null reader is accepted, and an IOException from the explicit close is ignored.
	 */
	public void close(BufferedReader in) {
		Utils.close(in);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * The field is cleared after closing, so the stream is no longer referenced by this reader.
	 */
	public void close() {
		close(in);
		in = null;
	}
	/**
	 * This closes the held stream when the object is finalized, in case close was never called.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
	
	
	/**
	 * Files are ordered by the earliest timestamp in their first 1000 lines. Start dates are
	 * cached per file, so each file is normally read once for each comparator instance rather than
	 * once for each comparison.
	 */
	public class LogTimeStampComparator implements Comparator<File> {

		HashMap<File, Date> startDateLookup = new HashMap<File, Date>();
		HashMap<File, Date> endDateLookup = new HashMap<File, Date>();
		
		Date getStartDate(File file) {
			Date date = startDateLookup.get(file);
			if (date == null) {
				date = getFirstTimeStampFromFile(file);
				startDateLookup.put(file, date);
			}
			return date;
		}
		/**
		 * The timestamp of the last record, read backwards, is cached per file in the same way as
		 * start dates.
		 */
		Date getEndDate(File file) {
			Date date = endDateLookup.get(file);
			if (date == null) {
				SmTraceLine endLine = getLastLine(file);
				date = endLine.getTimestamp();
				endDateLookup.put(file, date);
			}
			return date;
		}

		@Override
		public int compare(File f1, File f2) {
			
			Date startDateF1 = getStartDate(f1);
			Date startDateF2 = getStartDate(f2);
			return Utils.compareWithNull(startDateF1, startDateF2);
		}
		
		
	}

	
	/**
	 * Each call creates a fresh comparator, so cached dates do not carry over from one sort to the
	 * next.
	 */
	public Comparator<File> getTraceLogTimeStampComparator() {
		return new LogTimeStampComparator();
	}
	/**
	 * The list is sorted in place by start timestamp, giving the order that checkDateRange
	 * expects.
	 */
	public void sortFiles(ArrayList<File> filelist) {
		Collections.sort(filelist, getTraceLogTimeStampComparator());
	}

}
