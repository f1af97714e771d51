/*
 * Reads Oracle LDAP directory access logs and turns each entry into an SmTraceLine.
 * readNext(BufferedReader) joins continuation lines (lines not starting with "[") onto the entry
 * before them, skips format, underline and uninteresting lines, and parses the rest with the
 * logLine pattern into timestamp, connection, operation and message fields. When buffering is on,
 * readNext() fills a LinkedList up to the buffer size and keeps it ordered by timestamp and then
 * read sequence, using a remembered last insert position to shorten the search for out-of-order
 * lines, and hands lines out from the front.
 */
package com.ca.siteminder.oracleldapaccesslog.cmd;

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
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceLogReader_OracleLdapAccessLog extends TraceLogReader_Abstract
implements TraceLogReader
{
    static Logger logger = Logger.getLogger(TraceLogReader_OracleLdapAccessLog.class.getName());

    @Override
    protected TraceLogReader buildReader_Internal()
    {
        TraceLogReader reader = new TraceLogReader_OracleLdapAccessLog();
        return reader;
    }

    /**
     * Built lazily by getFmt from default_Format, or replaced when a format line is met while
     * reading.
     */
    SmTraceLineFmt fmt = null;

    @Override
    public void setFmt(String fmtStr)
    {
        // The format string is turned into a line format with buildCADirQueryLogFormat.
        fmt = SmTraceLineFmt.buildCADirQueryLogFormat(fmtStr);
    }

    public static String default_Format = "[ThreadId][Timestamp][Tid][TransId][Operation][Message]";

    @Override
    public SmTraceLineFmt getFmt()
    {
        if(fmt == null) setFmt(default_Format);
        return fmt;
    }

    @Override
    public void setFmt(SmTraceLineFmt fmt)
    {
        this.fmt = fmt;
    }

    public TraceLogReader_OracleLdapAccessLog()
    {
    }

    public TraceLogReader_OracleLdapAccessLog(
        BufferedReader in)
    {
        init(in);
    }

    public TraceLogReader_OracleLdapAccessLog(
        BufferedReader in,
        File file)
    {
        init(in, file);
    }

    public TraceLogReader_OracleLdapAccessLog(File file)
    {
        init(file);
    }

    @Override
    public boolean isValidFileForThisReader(File file)
    {
        String name = file.getName();

        // The whole name must match: query.log, with the dot matching any character.
        if(name.matches("query.log")) return true;

        // Also accepts the rotated form: query.log, any character, then digit groups of four, two
        // and two joined by hyphens.
        if(name.matches("query.log."+"\\d{4}-\\d{2}-\\d{2}")) return true;

        return false;
    }

    /**
     * Locale.ENGLISH lets the three-letter month abbreviations parse whatever the default locale
     * is.
     */
    static SimpleDateFormat oracleLdapAccessLogTimeFormat = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH);

    /**
     * Returns null when the text cannot be parsed, after logging the exception; callers treat null
     * as no timestamp.
     */
    public static Date parseOracleLdapAccessLogTimeFormat(String timeStr)
    {
        try
        {
            return oracleLdapAccessLogTimeFormat.parse(timeStr);
        }
        catch(ParseException e)
        {
            Utils.logException(e);
            return null;
        }
    }

    @Override
    public void checkForReqdAttributes(File file,
                                       CheckTraceFileEventListener listener)
    {

    }

    @Override
    public Date findTimeStampInLine(String line)
    {
        if(line == null) return null;

        // find lets the timestamp appear anywhere in the line; the zone offset is matched but not
        // captured, so the time is read in the formatter's default time zone.
        Matcher match = timeStampPattern.matcher(line);
        if(match.find())
        {
            String dateTimeStr = match.group(1);
            Date date = parseOracleLdapAccessLogTimeFormat(dateTimeStr);
            return date;
        }
        return null;
    }

    @Override
    public
    SmTraceLine readNext(BufferedReader in)
    {
        String line = null;

        try
        {
            while(true)
            {
                // A null here means the stream is exhausted and no further entry exists.
                line = in.readLine();
                if(line == null)
                {
                    return null;
                }

                // mark the reader so can return back to 
                // the beginning of the line that we just read
                // - in case the line does not belong to this
                // trace line
                in.mark(20000);

                // so we can read more lines:
                String nextLine = in.readLine();
                // Continuation lines are appended with no separator between them.
                while(nextLine != null)
                {
                    Matcher match = lineStartPattern.matcher(nextLine);
                    if(match.find())
                    {
                        // The nextLine is the start of another trace line
                        break;
                    }
                    else
                    {
                        // the nextLine belongs to this trace line
                        line += nextLine;
                        // The mark is moved past each absorbed line, so the reset below returns to
                        // the next line starting with "[", or to the end of the stream.
                        in.mark(20000);
                    }

                    nextLine = in.readLine();
                }
                // now, reset to the start of the lineStartLine
                // - either it is a new trace line - or it is an unwanted
                // line
                in.reset();

                // A format line changes the format for all lines read after it and is not itself
                // returned.
                if(isFormatLine(line))
                {
                    setFmt(line);
                    continue;
                }
                if(isUnderLine(line)) continue;
                if(!isLineOfInterest(line)) continue;

                // parseLine returns null for lines that do not fit logLine or have a bad
                // timestamp; these are skipped rather than ending the read.
                SmTraceLine traceLine = parseLine(line);

                if(traceLine == null) continue;

                traceLine.setTraceLineFile(file);
                // The sequence number comes from a running counter and breaks ties in
                // lineComparator, so lines with equal times keep their read order.
                traceLine.setTraceLineSeqNum(incNumMessages());

                return traceLine;
            }
        }
        catch(SmTraceLine.SmTraceLineFormatException e)
        {
            // just rethrow the exception
            throw e;
        }
        catch(Exception e)
        {
            // Any other failure, including an IOException from reset when more than 20000
            // characters were read after the mark, is logged and rethrown unchecked.
            Utils.logException(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Matches a bracketed time of two digits, a slash, a month word, a slash, four digits and
     * colon-separated hours, minutes and seconds, then a signed four-digit offset and a space;
     * only the time is captured.
     */
    Pattern timeStampPattern = Pattern.compile("\\[(\\d{2}/\\w{3}/\\d{4}\\:\\d{2}\\:\\d{2}\\:\\d{2}) [+\\-]\\d{4}\\] ");
    /**
     * Groups: 1 time, 2 conn number, 3 op number, 4 msgId number, 5 a single-word operation, 6 the
     * rest of the line as the message.
     */
    Pattern logLine = Pattern.compile("\\[(\\d{2}/\\w{3}/\\d{4}:\\d{2}:\\d{2}:\\d{2}) [+\\-]\\d{4}\\] conn=(\\d+) op=(\\d+) msgId=(\\d+) - (\\w+) (.*)$");
    /**
     * A line starting with "[" begins a new entry; any other line continues the previous one.
     */
    Pattern lineStartPattern = Pattern.compile("^\\[");

    @Override
    public
    SmTraceLine parseLine(String line)
    {
        // There is no start anchor, so the pattern may match after leading text in the joined
        // line.
        Matcher match = logLine.matcher(line);
        if(!match.find())
        {
            System.out
                .println("Skipping line - Unabled to parse server.log line : "
                        + line);
            return null;
        }

        String timestampStr = match.group(1);
        Date timeStamp = parseOracleLdapAccessLogTimeFormat(timestampStr);
        if(timeStamp == null)
        {
            System.out
                .println("Skipping line - Unabled to parse timestamp in server.log line : "
                        + line);
            return null;
        }

        String conn = match.group(2);
        String op = match.group(3);
        String msgId = match.group(4);
        String logOperation = match.group(5);
        String messageStr = match.group(6);

        SmTraceLine traceLine = new SmTraceLine();
        traceLine.setRawDataLine(line);
        traceLine.setFmt(getFmt());

        // The raw timestamp text is stored unchanged; the parsed Date is set separately below.
        traceLine.putValue("Timestamp", timestampStr);
        // The conn number is stored as ThreadId and op as Tid; TransId joins op and msgId with a
        // dot, so op=3 msgId=7 gives "3.7", and Pid is left empty.
        traceLine.putValue("ThreadId", conn);
        traceLine.putValue("Pid", "");
        traceLine.putValue("Tid", op);
        traceLine.putValue("TransId", op+"."+msgId);

        traceLine.putValue("Operation", logOperation);

        traceLine.putValue("Message", messageStr);

        traceLine.setTimestamp(timeStamp);
        // The log carries only whole seconds, so no millisecond time is claimed.
        traceLine.setHasMilliSecTime(false);

        return traceLine;
    }

    @Override
    public
    Date findTimeStampInBuffer(BufferedReader in)
    {
        try
        {
            // At most 100 lines are examined, and they are consumed from the reader; the first
            // timestamp found is returned, or null if none appears, the stream ends first, or the
            // time fails to parse.
            int i = 0;
            while((i++) < 100)
            {
                String line = in.readLine();
                if(line == null) {
                    return null;
                }

                Matcher match = timeStampPattern.matcher(line);
                if(match.find())
                {
                    String timestampStr = match.group(1);
                    Date timeStamp = parseOracleLdapAccessLogTimeFormat(timestampStr);
                    return timeStamp;
                }
            }
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }

        return null;
    }

    /**
     * Orders by timestamp and then by sequence number. parseLine only builds lines with a non-null
     * timestamp, so getTimestamp here has a value for lines it produced.
     */
    Comparator< SmTraceLine > lineComparator = new Comparator< SmTraceLine >()
                                             {

        @Override
        public
        int compare(SmTraceLine o1,
                    SmTraceLine o2)
        {
            long time1 = o1.getTimestamp().getTime();
            long time2 = o2.getTimestamp().getTime();

            int result = Utils.compareLong(time1, time2);
            if(result != 0) return result;

            long seq1 = o1.getTraceLineSeqNum();
            long seq2 = o2.getTraceLineSeqNum();

            result = Utils.compareLong(seq1, seq2);

            return result;
        }
                                             };

    /**
     * The reorder buffer; the front holds the earliest line, which readNext() hands out next.
     */
    LinkedList< SmTraceLine > list = new LinkedList< SmTraceLine >();

    @Override
    public SmTraceLine readNext()
    {
        // Without buffering, lines come straight from the stream in file order with no time
        // correction.
        if(!isUsingBuffer()) return readNext(in);

        checkBuffer();

        // pollFirst returns null once the buffer is empty, which signals the end of input.
        return list.pollFirst();
    }

    void checkBuffer()
    {
        try {
            // ready() stops loading once no input is available without blocking; the size test
            // keeps the buffer at about getBufferSize lines.
            while(in.ready() && (list.size() < getBufferSize()))
            {
                do {
                    SmTraceLine line = readNext(in);
                    // null at end of stream, when the last lines could not be parsed
                    if(line == null) return;
                    addToList(line);
                    // keep loading while the last inserted line
                    // went to the first position of the list,
                    // as an even earlier line may still follow
                } while (in.ready() && (getLastInsertPos() == 0));
            }
        }
        catch(IOException e)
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
        if(lastLine == null)
        {
            list.add(line);
            return;
        }

        long lastTime = lastLine.getTimestamp().getTime();
        long time = line.getTimestamp().getTime();

        if(lastTime <= time)
        {
            list.add(line);
            return;
        }

        int checkIndex = list.size() - 1;

        // need to search back for the correct position
        while(checkIndex >= 0)
        {
            SmTraceLine oldLine = list.get(checkIndex);

            int result = lineComparator.compare(oldLine, line);
            if(result <= 0)
            {
                break;
            }

            checkIndex--;
        }

        if(checkIndex < 0)
        {
            // reached start of the list
            logger.warning("Buffer was not enough to resync time for line: " + line.toString());
            list.addFirst(line);
            return;
        }

        if(logger.isLoggable(Level.FINE))
        {
            logger.fine("Move line " + line.getTraceLineSeqNum() + " back : "
                    + (list.size() - checkIndex)
                    + " places to correct time order");
        }

        list.add(checkIndex + 1, line);
    }

    /**
     * Holds the last insert position as a distance from the end of the list, with -1 meaning none,
     * so it stays in step when lines are removed from the front.
     */
    int lastInsertPos = -1;
    int getLastInsertPos()
    {
        if(lastInsertPos == -1) return -1;
        // Converts back to an index: stored 7 with a current size of 9 gives index 2.
        int idx = list.size() - lastInsertPos;
        if (idx < 0) return -1;
        return idx;
    }
    void setLastInsertPos(int pos)
    {
        if(pos == -1)
        {
            lastInsertPos = -1;
        }
        else
        {
            // Stores size minus index: an insert at index 3 in a list that now holds 10 lines
            // stores 7.
            lastInsertPos = list.size() - pos;
        }
    }
    int lastCheckIndex = -1;

    /**
     * Lines that are not older than the last buffered line are appended directly; only older ones
     * are counted as out of sequence and searched for.
     */
    void addToList(SmTraceLine line)
    {
        SmTraceLine lastLine = list.peekLast();
        if(lastLine == null)
        {
            list.add(line);
            return;
        }

        long lastTime = lastLine.getTimestamp().getTime();
        long time = line.getTimestamp().getTime();

        if(lastTime <= time)
        {
            list.add(line);
            return;
        }
        rawNumMessagesOutOfSequence++;

        // ---------------------------------
        // line is older than the last item on the list
        // the list is not in the correct order
        int lastInsertPos = getLastInsertPos();
        // A remembered position at or beyond the last index gives no help, so it is dropped and
        // the search starts from the end.
        if((lastInsertPos != -1) && (lastInsertPos >= list.size() - 1))
        {
            lastInsertPos = -1;
            setLastInsertPos(-1);
        }

        if(lastInsertPos != -1)
        {
            int checkIndex = lastInsertPos;
            SmTraceLine lastInsert = list.get(checkIndex);
            int lastInsertResult = lineComparator.compare(lastInsert, line);
            if(lastInsertResult > 0)
            {
                // the line is older than the previously
                // inserted line - search back from there below
            }
            else
            {
                // Scans forward from the remembered line for the first gap where the previous line
                // is not later than the new one and the next is later. With times 1,2,5,8, the
                // last insert at index 1, and a new line at time 4, this gives 2<=4 and 4<5, so it
                // goes in at index 2.
                while(true)
                {
                    if(checkIndex == (list.size() - 1))
                    {
                        // if we reached this point then the line belongs at the end
                        // of the buffer
                        list.add(line);
                        return;
                    }

                    lastInsert = list.get(checkIndex);
                    SmTraceLine postLastInsert = list.get(checkIndex + 1);
                    int result1 = lineComparator.compare(lastInsert, line);
                    int result2 = lineComparator.compare(line, postLastInsert);

                    if((result1 <= 0) && (result2 < 0))
                    {
                        // this is the location where we should insert the
                        // line
                        if(logger.isLoggable(Level.FINE))
                        {
                            logger.fine("Move line "
                                    + line.getTraceLineSeqNum()
                                    + " back : "
                                    + (list.size() - checkIndex)
                                    + " places to correct time order");
                        }
                        list.add(checkIndex + 1, line);
                        setLastInsertPos(checkIndex + 1);
                        return;
                    }

                    checkIndex++;
                }
            }
        }
        // Searches backward, from the remembered position when the new line is older than it,
        // otherwise from the end. With times 3,6,9 and a new line at 4, indexes 2 and 1 are later
        // and index 0 is not, so it is inserted at index 1.
        int checkIndex = list.size() - 1;
        if(lastInsertPos != -1) checkIndex = lastInsertPos;

        while(true)
        {
            // need to search back for the correct position
            if(checkIndex < 0)
            {
                // reached start of the list
                logger.warning("Buffer was not enough to resync time for line: " + line.toString());
                // The line is older than everything buffered, so it is put at the front and
                // counted. Its remembered position becomes 0, which makes checkBuffer keep loading
                // in case an even earlier line follows.
                bufferedNumMessagesOutOfSequence ++;
                list.addFirst(line);
                setLastInsertPos(0);
                return;
            }

            SmTraceLine oldLine = list.get(checkIndex);

            int result = lineComparator.compare(oldLine, line);
            if(result <= 0)
            {
                break;
            }

            checkIndex--;
        }

        if(logger.isLoggable(Level.FINE))
        {
            logger.fine("Move line " + line.getTraceLineSeqNum() + " back : "
                    + (list.size() - checkIndex)
                    + " places to correct time order");
        }

        // Inserted just after the last buffered line that is not later than it, and that spot is
        // remembered to speed up the next search.
        list.add(checkIndex + 1, line);
        setLastInsertPos(checkIndex + 1);
    }

}
