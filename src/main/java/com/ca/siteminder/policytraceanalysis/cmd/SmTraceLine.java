/*
 * SmTraceLine turns one bracket-delimited SiteMinder log line into named fields and derives
 * process, thread, timing and timestamp values from them. readLine splits the raw text on "][" and
 * pairs the pieces, by position, with the column names of the line's format (its own or the shared
 * default). Getters then read from that map, and getPid, getTid and the timestamp cache their
 * first non-null result. A static counter numbers lines across all instances until
 * resetTraceLineSeqNum. Static helpers recognise format header lines, parse the various log date
 * styles and supply comparators that order rotated log files.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainFrame;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * represents the key properties of a SiteMinder trace log line
 */
public class SmTraceLine {

    /**
     * Used only for the one-time warning about extra fields in readLine.
     */
    static Logger logger = Logger.getLogger(SmTraceLine.class);
    /**
     * Null means getFmt falls back to the shared format from SmTraceLineFmt.getFmt().
     */
    SmTraceLineFmt lineFmt = null;
    String rawDataLine = null;
    boolean foundStartTraceHeaderLine = false;
    /**
     * Shared by every instance; each readLine call takes the current value and advances it, so
     * numbering continues across files until reset.
     */
    static long nextTraceLineSeqNum = 0;
    File traceLineFile = null;
    /**
     * This line's number, quoted in format errors and in toString.
     */
    long traceLineSeqNum = 0;

    public void setFmt(SmTraceLineFmt lineFmt) {
        this.lineFmt = lineFmt;
    }

    /**
     * readLine, getPid, getTid and getTimestampNoError all read the format through here, so a line
     * with no format of its own uses the shared one.
     */
    SmTraceLineFmt getFmt() {
        if (lineFmt == null)
            return SmTraceLineFmt.getFmt();
        return lineFmt;
    }

    public String getRawDataLine() {
        return rawDataLine;
    }

    public void setRawDataLine(String rawDataLine) {
        this.rawDataLine = rawDataLine;
    }

    /**
     * Maps column name to raw text; readLine swaps in a fresh map on every call, so fields from an
     * earlier line never linger.
     */
    HashMap<String, String> valueMap = new HashMap<String, String>();

    /**
     * A header line such as "[Date][Time][Message]" is recognised when it names any one of the
     * three time columns; the line must not be null.
     */
    public static boolean isFormatLine(String line) {
        if (line.indexOf("[Date]") != -1) return true;
        if (line.indexOf("[Time]") != -1) return true;
        if (line.indexOf("[PreciseTime]") != -1) return true;
        return false;
    }

    /**
     * Detects the row of "[====]" markers that can follow a header.
     */
    public static boolean isUnderLine(String line) {
        if (line.indexOf("[====]") != -1) return true;
        return false;
    }

    public boolean isFoundStartTraceHeaderLine() {
        return foundStartTraceHeaderLine;
    }

    public void setFoundStartTraceHeaderLine(boolean foundStartTraceHeaderLine) {
        this.foundStartTraceHeaderLine = foundStartTraceHeaderLine;
    }

    /**
     * True only when the first line of the file is a format line; an empty file, a read failure or
     * any exception yields false, and the reader is closed in finally either way.
     */
    public static boolean checkFileForFmtLine(File file) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = in.readLine();
            if (line == null) return false;
            if (!isFormatLine(line)) return false;
        } catch (Exception e) {
            Utils.logException(e);
            return false;
        } finally {
            Utils.close(in);
        }
        return true;
    }

    /**
     * Any non-null time whose length differs from the 12 characters of "HH:MM:SS.SSS" counts as
     * faulty: "08:15:15.4735" (13) gives true, "08:15:15.473" gives false, null gives false.
     */
    public static boolean findPreciseTimeFmtBug(String preciseTime) {
        if (preciseTime == null) return false;
        if (preciseTime.length() == "HH:MM:SS.SSS".length())
            return false;

        return true;
    }

    /**
     * Call before a new batch of files so their line numbers start again at 0.
     */
    public static void resetTraceLineSeqNum() {
        nextTraceLineSeqNum = 0;
    }

    public File getTraceLineFile() {
        return traceLineFile;
    }

    public void setTraceLineFile(File traceLineFile) {
        this.traceLineFile = traceLineFile;
    }

    public long getTraceLineSeqNum() {
        return traceLineSeqNum;
    }

    public void setTraceLineSeqNum(long traceLineSeqNum) {
        this.traceLineSeqNum = traceLineSeqNum;
    }

    public HashMap<String, String> getValueMap() {
        return valueMap;
    }

    public String getValue(String name) {
        return getValueMap().get(name);
    }

    public void putValue(String name, String value) {
        getValueMap().put(name, value);

    }

    /**
     * A line whose format has no Message column makes this throw, so callers such as the state-tag
     * methods fail on such lines.
     */
    public String getMessage() {
        String msg = getValue("Message");
        if (msg == null) {
            msg = "";
            throw new RuntimeException("Unable to find [Message] field in line : " + getRawDataLine());
        }
        return msg;
    }

    /**
     * When Date is absent and the format allows missing dates, a fixed placeholder date is
     * returned so timestamp parsing still has a date part; otherwise null is returned.
     */
    public String getDate() {
        String value = getValue("Date");
        if (value == null && SmTraceLineFmt.isIgnoreMissingDate()) {
            value = "01/01/2012";
        }
        return value;
    }

    public String getTime() {
        return getValue("Time");
    }

    public String getPreciseTime() {
        return getValue("PreciseTime");
    }

    public String getSrcFile() {
        return getValue("SrcFile");
    }

    public String getQuery() {
        return getValue("Query");
    }

    public String getData() {
        return getValue("Data");
    }

    public String getFunction() {
        return getValue("Function");
    }

    public String getState() {
        return getValue("State");
    }

    public String getClusterId() {
        return getValue("ClusterID");
    }

    // ReturnValue:  $ErrorString:, General RAData error;$ExecutionTime:, 00:00:00.049613
    public String getReturnValue() {
        return getValue("ReturnValue");
    }

    public String getErrorString() {
        return getValue("ErrorString");
    }

    public String getExecutionTime() {
        return getValue("ExecutionTime");
    }

    /**
     * Rounds half up to whole milliseconds: 49613 µs gives 49 with remainder 613, so 50; an
     * unreadable time stays -1.
     */
    public long getExecutionTimeAsMilliSec() {
        long microSec = getExecutionTimeAsMicroSec();
        if (microSec == -1) return -1;
        long milliSec = microSec / 1000;
        long remainder = microSec - milliSec * 1000;
        if (remainder >= 500) milliSec++;
        return milliSec;
    }

    /**
     * Both a missing field and an empty string count as no execution time.
     */
    public boolean hasExectionTime() {
        String value = getExecutionTime();
        if (value == null) return false;
        if (value.length() == 0) return false;
        return true;
    }

    /**
     * Reads hours, minutes, seconds and fraction from groups 1 to 4 of the shared pattern and
     * totals them in microseconds; a non-matching or non-numeric value yields -1.
     */
    public long getExecutionTimeAsMicroSec() {
        if (!hasExectionTime()) return -1;
        String value = getExecutionTime();
        Matcher match = SmTraceLineField.executionTimeReadPattern.matcher(value);
        if (!match.find()) return -1;
        try {
            long hours = Long.parseLong(match.group(1));
            long min = Long.parseLong(match.group(2));
            long sec = Long.parseLong(match.group(3));
            String microsecStr = match.group(4);
            // A three-digit fraction is milliseconds, so it is padded to six digits:
            // "00:00:01.250" becomes 250000 µs plus 1,000,000, i.e. 1,250,000; other lengths are
            // taken as a microsecond count unchanged.
            if (microsecStr.length() == 3) {
                microsecStr = microsecStr + "000";
            }
            long microsec = Long.parseLong(microsecStr);
            long TIME_MicroSecInSec = 1000 * 1000;
            long TIME_MicroSecInMin = TIME_MicroSecInSec * 60;
            long TIME_MicroSecInHour = TIME_MicroSecInMin * 60;
            // Example "00:00:00.049613" sums to 0 + 0 + 0 + 49613 = 49613 µs.
            long executionTime = hours * TIME_MicroSecInHour;
            executionTime += min * TIME_MicroSecInMin;
            executionTime += sec * TIME_MicroSecInSec;
            executionTime += microsec;
            return executionTime;
        } catch (NumberFormatException e) {
            //ignore unable to parse
            return -1;
        }
    }

    public String getDateTime() {
        return getValue("DateTime");
    }

    /**
     * Returns the SrcFile field unchanged, with none of the adjustments made by
     * getSrcFileStateTag.
     */
    public String XgetSrcFileStateTag() {
        String srcFileLine = getSrcFile();
        return srcFileLine;
    }

    // uses the first word of the message as the state tag
    public String HackForFedServergetSrcFileStateTag() {
        // Throws through getMessage when the line has no Message field; a message with no space is
        // returned whole.
        String srcFileLine = getMessage();
        int i = srcFileLine.indexOf(" ");
        if (i == -1) return srcFileLine;
        return srcFileLine.substring(0, i);
    }

    /**
     * With no SrcFile the tag is null; with a Function field, a SrcFile lacking ':' is replaced by
     * the function name, and with the ServerTrace option on a "ServerTrace" function also gets the
     * message appended, e.g. "ServerTrace Some text".
     */
    public String getSrcFileStateTag() {
        String srcFileLine = getSrcFile();
        if (srcFileLine == null) return null;

        String function = getFunction();
        if (function != null) {
            // example Header File:"azn_shared.c", Function: "decodeToken" GCC: (Ubuntu 4.4.3-4ubuntu5) 4.4.3,
            if (srcFileLine.indexOf(':') == -1) {
                // example
                // [+0000][siteminderd][Thr:64]
                srcFileLine = function;
            }
            // The option comes from useServerTraceAsStateTag, which starts false.
            if (isUseServerTraceAsLineStateTag()) {
                if (function.equals("ServerTrace")) {
                    srcFileLine = srcFileLine + " " + getMessage();
                }
            }
        }
        return srcFileLine;
    }

    boolean isUseServerTraceAsLineStateTag() {
        return useServerTraceAsStateTag;
    }

    /**
     * Filled on the first getPid or getTid call; a null result is not stored, so the lookup runs
     * again next time.
     */
    String pidValue = null;
    String tidValue = null;

    /**
     * The log source type of the format decides the source: SmPsLog and SMAgentLog split the
     * PidTid field, the two trace log types read Pid, WWSI agent logs cut it out of
     * DateTimePidTid, and anything else reads Pid.
     */
    public String getPid() {
        if (pidValue != null) return pidValue;

        switch (getFmt().getLogSrcType()) {
            case SmPsLog:
            case SMAgentLog: {
                pidValue = getPidFromPidTid();
                break;
            }

            case SmTraceLog:
            case SmAgentTraceLog: {
                pidValue = getValue("Pid");
                break;
            }

            case SmWWSIAgentLog: {
                pidValue = getPidFromWWSITimePidTid();
                break;
            }

            default: {
                pidValue = getValue("Pid");
                break;
            }
        }
        return pidValue;
    }

    /**
     * Mirrors getPid, taking the part after the separator or the Tid column instead.
     */
    public String getTid() {
        if (tidValue != null) return tidValue;

        switch (getFmt().getLogSrcType()) {
            case SmPsLog:
            case SMAgentLog: {
                tidValue = getTidFromPidTid();
                break;
            }

            case SmTraceLog:
            case SmAgentTraceLog: {
                tidValue = getValue("Tid");
                break;
            }
            case SmWWSIAgentLog: {
                tidValue = getTidFromWWSITimePidTid();
                break;
            }

            default: {
                tidValue = getValue("Tid");
                break;
            }
        }
        return tidValue;

    }


    /**
     * "1234/5678" gives "1234"; a value with no '/' gives null.
     */
    String getPidFromPidTid() {
        String value = getValue("PidTid");
        if (value == null) return null;
        int idx = value.indexOf("/");
        if (idx == -1) return null;
        return value.substring(0, idx);
    }

    /**
     * "1234/5678" gives "5678"; a value with no '/' gives null.
     */
    String getTidFromPidTid() {
        String value = getValue("PidTid");
        if (value == null) return null;
        int idx = value.indexOf("/");
        if (idx == -1) return null;
        return value.substring(idx + 1);
    }

    //[07-Jun-2011 15:53:44 UTC-0700-398622256-3660/140428480339856][]Micro Logger Module, INF
    String getPidFromWWSITimePidTid() {
        String value = getValue("DateTimePidTid");
        if (value == null) return null;
        // find the last "/", which ends the pid; the date has slashes of its own
        int idx2 = value.lastIndexOf("/");
        if (idx2 == -1) return null;
        // must find the last - prefix before it
        int idx = value.lastIndexOf("-", idx2);
        if (idx == -1) return null;
        // For the value in the example above, the last '/' precedes 140428480339856 and the last
        // '-' before it precedes 3660, so the pid is "3660".
        return value.substring(idx + 1, idx2);
    }

    /**
     * Everything after the last '/', e.g. "140428480339856" in the example above.
     */
    String getTidFromWWSITimePidTid() {
        String value = getValue("DateTimePidTid");
        if (value == null) return null;
        int idx = value.lastIndexOf("/");
        if (idx == -1) return null;
        return value.substring(idx + 1);
    }

    /**
     * Needs two-digit hour, minute and second fields; the fraction may have any number of digits.
     */
    static Pattern timeParse = Pattern.compile("(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d+)");
    static final DecimalFormat decimalFmt = new DecimalFormat("000");

    /**
     * Treats the fraction as microseconds and rewrites it as three-digit milliseconds using the
     * pattern "000" with no decimals: "08:15:15.4735" gives 4.735, so "08:15:15.005", and
     * "22:08:05.999985" gives 999.985, which rounds to "1000". Input the pattern doesn't match is
     * returned as is.
     */
    static String fixPreciseTime(String preciseTime) {
        //08:15:15.4735
        Matcher match = timeParse.matcher(preciseTime);
        if (!match.find()) {
            return preciseTime;
        }
        String microSec = match.group(4);
        double value = Long.parseLong(microSec);
        value /= 1000.0;
        String milliSec = decimalFmt.format(value);
        String newTime =
                match.group(1) + ":"
                        + match.group(2) + ":"
                        + match.group(3) + "."
                        + milliSec;
        return newTime;
    }

    /**
     * A manual check of fixPreciseTime followed by precise-time parsing, run on a fraction that
     * rounds up to 1000 and on a two-digit fraction; the results are not printed.
     */
    public static void main(String[] argv) {
        String dateStr = "06/03/2011 " + fixPreciseTime("22:08:05.999985");
        Date date = parseTraceLogPreciseTimeFormat(dateStr);
        long msec = date.getTime();
        dateStr = "06/03/2011 " + fixPreciseTime("22:08:06.65");
        date = parseTraceLogPreciseTimeFormat(dateStr);
        msec = date.getTime();
    }

    /**
     * English locale so day and month names such as "Thu Jul" parse whatever the default locale
     * is; a failed parse is logged and gives null.
     */
    static SimpleDateFormat smpsLogDateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss", Locale.ENGLISH);

    // parse Thu Jul 01 2004 09:31:59
    public static Date parseSmPsLogDateTimeFormat(String timeStr) {
        try {
            return smpsLogDateFormat.parse(timeStr);
        } catch (ParseException e) {
            Utils.logException(e);
            return null;
        }
    }

    /**
     * Numeric date and time without milliseconds; a failed parse is logged and gives null.
     */
    static SimpleDateFormat traceLogDateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);

    // parse 05/11/2010 16:42:42
    public static Date parseTraceLogDateTimeFormat(String timeStr) {
        try {
            return traceLogDateTimeFormat.parse(timeStr);
        } catch (ParseException e) {
            Utils.logException(e);
            return null;
        }
    }

    /**
     * Expects input already joined as "date preciseTime", e.g. "05/11/2010 16:42:42.123"; a failed
     * parse is logged and gives null.
     */
    static SimpleDateFormat preciseLogDateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");

    public static Date parseTraceLogPreciseTimeFormat(String timeStr) {
        try {
            return preciseLogDateTimeFormat.parse(timeStr);
        } catch (ParseException e) {
            Utils.logException(e);
            return null;
        }
    }

    /**
     * Has no explicit locale, so the month abbreviation follows the default locale.
     */
    static SimpleDateFormat preciseLogDateTimeFormat2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");

    // format 29-Jul-2011 13:45:06.940
    public static String formatPreciseTimeFormat(Date date) {
        return preciseLogDateTimeFormat2.format(date);
    }

    /**
     * JBoss style with a comma before the fraction, e.g. "2010-05-11 16:42:42,123"; a failed parse
     * is logged and gives null.
     */
    static SimpleDateFormat jbossLogDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");

    public static Date parseJBossLogTimeFormat(String timeStr) {
        try {
            return jbossLogDateTimeFormat.parse(timeStr);
        } catch (ParseException e) {
            Utils.logException(e);
            return null;
        }
    }

    /**
     * Like the JBoss style but with day, English month name and year first; a failed parse is
     * logged and gives null.
     */
    static SimpleDateFormat asaLogDateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss,S", Locale.ENGLISH);

    public static Date parseAsaLogTimeFormat(String timeStr) {
        try {
            return asaLogDateTimeFormat.parse(timeStr);
        } catch (ParseException e) {
            Utils.logException(e);
            return null;
        }
    }

    /**
     * DateFormat.parse(String) stops once the pattern is satisfied, so the whole DateTimePidTid
     * text in the example below parses on its leading date and time alone.
     */
    static SimpleDateFormat wwsiLogDateTimeFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

    //[01/17/13 15:50:51 UTC-0800-309523672-12037/139643883235136]
    public static Date parseWWSILogDateTimeStamp(String timeStr) {
        try {
            return wwsiLogDateTimeFormat.parse(timeStr);
        } catch (ParseException e) {
            Utils.logException(e);
            return null;
        }

    }


    /**
     * Pre-filling the timestamp makes getTimestampNoError return it without parsing any field.
     */
    public void setTimestamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    Date timeStamp = null;
    boolean useServerTraceAsStateTag = false;

    /**
     * The first field present decides the parser: DateTime, then Timestamp, then DateTimePidTid,
     * then Date with PreciseTime or Time. A failed parse returns null and is not cached, so the
     * next call tries again.
     */
    public Date getTimestampNoError() {
        if (timeStamp == null) {

            String time = getValue("DateTime");// SmPs Logs
            if (time != null) {
                timeStamp = parseSmPsLogDateTimeFormat(time);
                return timeStamp;
            }
            time = getValue("Timestamp");// JBoss5 logs
            if (time != null) {
                timeStamp = parseJBossLogTimeFormat(time);
                return timeStamp;
            }

            time = getValue("DateTimePidTid");// WWSI logs
            if (time != null) {
                timeStamp = parseWWSILogDateTimeStamp(time);
                return timeStamp;
            }

            String date = getDate();
            String preciseTime = getPreciseTime();

            if (preciseTime != null) {
                // Faulty precise times are cut to three-digit milliseconds first, because the
                // precise format reads its fraction as milliseconds.
                if (getFmt().hasPreciseTimeFmtBug()) {
                    preciseTime = fixPreciseTime(preciseTime);
                }

                String timeStr = date + " " + preciseTime;
                timeStamp = parseTraceLogPreciseTimeFormat(timeStr);
            } else {

                String timeStr = date + " " + getTime();
                timeStamp = parseTraceLogDateTimeFormat(timeStr);
            }
        }
        return timeStamp;
    }

    String bracket(String str) {
        return "[" + str + "]";
    }

    /**
     * A readable form for messages, e.g. "[05/11/2010][16:42:42]"; unlike getTimestampNoError it
     * ignores the Timestamp and DateTimePidTid fields.
     */
    public String getTimestampDesc() {
        String time = getValue("DateTime");
        if (time != null) {
            return bracket(time);
        }

        String date = getDate();
        String preciseTime = getPreciseTime();
        if (preciseTime != null) {
            return bracket(date) + bracket(preciseTime);
        }

        return bracket(date) + bracket(getTime());
    }

    /**
     * Null means not set explicitly; then a line counts as having millisecond time only when it
     * has a PreciseTime field.
     */
    Boolean hasMilliSecTime = null;

    public void setHasMilliSecTime(boolean hasMilliSecTime) {
        this.hasMilliSecTime = hasMilliSecTime;
    }

    public boolean hasMilliSecTime() {
        if (hasMilliSecTime != null)
            return hasMilliSecTime;

        if (getPreciseTime() != null)
            return true;

        return false;
    }

    /**
     * Same lookup as getTimestampNoError, but a line with no usable time raises
     * SmTraceLineFormatException; the message explains that a stray "][" inside the message shifts
     * fields so the date columns receive the wrong text.
     */
    public Date getTimestamp() {
        Date timeStamp = getTimestampNoError();
        if (timeStamp == null) {
            String errMsg = "Unable to get timestamp from message - usually caused by '][' in [Message] - see view stacktrace for full message: \n";
            errMsg += " Unable to get timestamp from trace line this is usually caused by extra '][' chars in the [Message] field\n";
            errMsg += " The best way to solve it is to edit the trace file find the troublesome message pattern. It will be something \n";
            errMsg += " like '[Driver is [DataDirect][ODBC ]]' you can solve it by placing a space between the ][ characters \n";
            errMsg += " for example do a global change of 'DataDirect][ODBC' to 'DataDirect] [ODBC' \n";
            errMsg += " as you can see just putting a space in it is enough\n";

            errMsg += "\n";
            if (getTraceLineFile() != null)
                errMsg += "At line " + getTraceLineFile().getName() + ":" + getTraceLineSeqNum();
            errMsg += "\n";
            errMsg += "--------\n";
            errMsg += " From message :\n" + getRawDataLine() + "\n";
            errMsg += "--------\n";
            throw new SmTraceLineFormatException(errMsg);
        }
        return timeStamp;
    }

    public void readLine(String line) {
        setRawDataLine(line);
        // The raw text and number are stored before validation so the error can cite them; a
        // rejected line still uses up a number.
        setTraceLineSeqNum(nextTraceLineSeqNum++);
        if (!line.startsWith("[")) {
            File file = getTraceLineFile();
            String fileName = "";
            if (file != null) {
                fileName = file.getName();
            }
            throw new SmTraceLineFormatException("Line " + fileName + ":" + getTraceLineSeqNum() + " does not start with a '[' : " + line);
        }
        String newLine = line.substring(1); // skip over the first [
        // With the opening bracket dropped and "[" appended, every field, the last included, ends
        // in "][": "[a][][b]" becomes "a][][b][" and splits into "a", "" and "b".
        newLine = newLine + "["; // add trailing [ so that the terminater get read in when it is stripped off
        // Start at position 0 in string
        int idx = 0;
        // While there is still a string left
        ArrayList<String> valueList = new ArrayList<String>();
        while (idx < newLine.length()) {
            int endIdx = newLine.indexOf("][", idx);
            if (endIdx == -1) {
                endIdx = newLine.length();
            }
            // The value is from current position to the next terminator
            String value = newLine.substring(idx, endIdx);

            // Move past the terminator so it is not included
            // in the next value
            idx = endIdx + "][".length();

            // Add the new value to the elements list
            valueList.add(value);
        }

        SmTraceLineFmt fmt = getFmt();
        ArrayList<String> cols = fmt.getColumns();
        valueMap = new HashMap<String, String>();
        // Fields map to columns by position, so too few fields is an error, while extras are
        // dropped with one warning per run because the flag is static.
        if (cols.size() > valueList.size()) {
            String msg = "Need " + cols.size() + "Fields in line, but only found " + valueList.size() + " Fields : " + line;
            throw new SmTraceLineFormatException(msg);
        }
        if (cols.size() < valueList.size()) {
            if (!moreFieldsThanNeededWarning) {
                String warn = "Only need : " + cols.size() + "Fields in line, found " + valueList.size() + " Fields - Ignoring extra fields : " + line;
                logger.warn(warn);
                moreFieldsThanNeededWarning = true;
            }
        }
        for (int i = 0; i < cols.size(); i++) {
            String name = cols.get(i); // use the formatting to identify the fields
            String value = valueList.get(i);
            valueMap.put(name, value);
        }
    }

    static boolean moreFieldsThanNeededWarning = false;

    public String toString() {
        return getTraceLineSeqNum() + ":" + rawDataLine;
    }


    /**
     * Orders files by the number ending each name, highest first, so "trace3" comes before
     * "trace1"; a name without trailing digits counts as 0, and a number beyond int range throws
     * NumberFormatException.
     */
    static Comparator<File> agentLogFileNameComparer = new Comparator<File>() {
        public int compare(File o1, File o2) {
            String name1 = o1.getName();
            String name2 = o2.getName();

            int num1 = 0;
            int num2 = 0;
            // we only want to compare the number at the end of the name
            Pattern numPattern = Pattern.compile("(\\d+)$");
            Matcher match = numPattern.matcher(name1);
            if (match.find()) {
                num1 = Integer.parseInt(match.group(1));
            }
            match = numPattern.matcher(name2);
            if (match.find()) {
                num2 = Integer.parseInt(match.group(1));
            }
            return Utils.compareInt(num2, num1); // swapped so they are sorted from highest to lowest
        }
    };

    public static Comparator<File> getAgentLogFileNameComparator() {
        return agentLogFileNameComparer;
    }

    /**
     * Plain string order, except that a first name equal to the main frame's default trace file
     * name, or a second name equal to smtracedefault.log, is compared as
     * smtracedefault_9999999.log, so the current file sorts after numbered ones such as
     * smtracedefault_1.log.
     */
    static Comparator<File> logFileNameComparer = new Comparator<File>() {
        public int compare(File o1, File o2) {
            String name1 = o1.getName();
            String name2 = o2.getName();
            if (name1.equals(TraceLogAnalysisMainFrame.defaultTraceLogFileName)) {
                name1 = "smtracedefault_9999999.log";
            }
            if (name2.equals("smtracedefault.log")) {
                name2 = "smtracedefault_9999999.log";
            }
            return name1.compareTo(name2);
        }
    };

    public static Comparator<File> getLogFileNameComparator() {
        return logFileNameComparer;
    }

    /**
     * Same idea for smps.log on both sides: it is compared as smps_9999999.log and so sorts after
     * numbered files such as smps_1.log.
     */
    static Comparator<File> smPsLogFileNameComparer = new Comparator<File>() {
        public int compare(File o1, File o2) {
            String name1 = o1.getName();
            String name2 = o2.getName();
            if (name1.equals("smps.log")) {
                name1 = "smps_9999999.log";
            }
            if (name2.equals("smps.log")) {
                name2 = "smps_9999999.log";
            }
            return name1.compareTo(name2);
        }
    };

    public static Comparator<File> getSmPsLogFileNameComparator() {
        return smPsLogFileNameComparer;
    }


    /**
     * Unchecked, so callers of readLine and getTimestamp need not declare it.
     */
    public static class SmTraceLineFormatException extends RuntimeException {
        public SmTraceLineFormatException(String msg) {
            super(msg);
        }

        public SmTraceLineFormatException(String msg, Throwable e) {
            super(msg, e);
        }
    }

}
