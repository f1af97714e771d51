/*
 * Reads agent log files named SmWasAz.log, with or without a numeric suffix, into SmTraceLine
 * records. readNext(BufferedReader) joins continuation lines onto the record they follow, and
 * parseLine splits each record with a regex into timestamp, thread, level and message. In buffered
 * mode, readNext() fills a LinkedList through checkBuffer. addToList keeps that list in timestamp
 * order by inserting late lines further back, and it remembers the last insert point so that runs
 * of late lines need less searching. Lines are handed out from the head of the list.
 */
package com.ca.siteminder.asaweblogic.cmd;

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

public class TraceLogReader_AsaWebLogicAgentLog extends TraceLogReader_Abstract implements TraceLogReader {
    static Logger logger = Logger.getLogger(TraceLogReader_AsaWebLogicAgentLog.class.getName());

    /**
     * Returns a new, unconfigured reader of the same type for the base class to use.
     */
    @Override
    protected TraceLogReader buildReader_Internal() {
        TraceLogReader_AsaWebLogicAgentLog reader = new TraceLogReader_AsaWebLogicAgentLog();
        return reader;
    }

    SmTraceLineFmt fmt = null;

    @Override
    public void setFmt(String fmtStr) {
        // Builds the format with the JBoss server-log format builder from the bracketed field
        // list.
        fmt = SmTraceLineFmt.buildJBossServerLogFormat( fmtStr );
    }
    
    public static String defaultFormat = "[TimeStamp][ThreadId][LogLevel][Pid][Tid][Message]";

    @Override
    public SmTraceLineFmt getFmt() {
        // The format is built lazily from defaultFormat unless a format line in the log or a
        // caller has already set one.
        if ( fmt == null ) {
            setFmt( defaultFormat );
        }
        return fmt;
    }

    @Override
    public void setFmt(SmTraceLineFmt fmt) {
        this.fmt = fmt;
    }

    public TraceLogReader_AsaWebLogicAgentLog() {

    }

    public TraceLogReader_AsaWebLogicAgentLog(BufferedReader in) {
        init( in );
    }

    public TraceLogReader_AsaWebLogicAgentLog(BufferedReader in, File file) {
        init( in, file );
    }

    public TraceLogReader_AsaWebLogicAgentLog(File file) {
        init( file );
    }

    @Override
    public boolean isValidFileForThisReader(File file) {
        String name = file.getName();
        if ( name.matches( "SmWasAz.log" ) ) return true;
        if ( name.matches( "SmWasAz.log.\\d+" ) ) return true;
        return false;
    }

    @Override
    public void checkForReqdAttributes(File file,
            CheckTraceFileEventListener listener) {

    }

    @Override
    public SmTraceLine readNext(BufferedReader in) {
        String line = null;
        try {
            while ( true ) {
                // Each pass reads one record: the first line plus any following lines that do not
                // start with "[", joined with no separator.
                line = in.readLine();
                if ( line == null ) break;
                // The mark is set before each look-ahead read so that reset returns to the first
                // line that starts a new record, leaving it for the next call.
                in.mark( 20 * 1000 );
                String nextLine = in.readLine();
                while ( nextLine != null && ! nextLine.startsWith( "[" ) ) {
                    line += nextLine;
                    in.mark( 20 * 1000 );
                    nextLine = in.readLine();
                }
                // Rewinds past the look-ahead line, or past the end of the stream when nothing
                // follows.
                in.reset();
                // A format line replaces the current format and produces no record.
                if ( isFormatLine( line ) ) {
                    setFmt( line );
                    continue;
                }
                if ( isUnderLine( line ) ) {
                    continue;
                }
                if ( isLineOfInterest( line ) ) {
                    // Records the regex cannot parse return null and are skipped, so the loop goes
                    // on to the next record.
                    SmTraceLine traceLine = parseLine( line );
                    if ( traceLine != null ) {
                        traceLine.setTraceLineFile( file );
                        // The sequence number breaks ties between equal timestamps in
                        // lineComparator.
                        traceLine.setTraceLineSeqNum( incNumMessages() );
                        return traceLine;
                    }
                }
            }
            return null;
        }
        catch ( SmTraceLine.SmTraceLineFormatException e ) {
            // Format errors are passed on unchanged; any other failure is logged and wrapped in a
            // RuntimeException.
            throw(e);
        }
        catch ( Exception e ) {
            Utils.logException( e );
            throw new RuntimeException( e );
        }
    }

    Pattern timeStampPattern = Pattern.compile( "(\\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2},\\d{3})" );
    /**
     * The groups are date, time, thread, level and message; for "[INFO ]" the lazy \w+? stops
     * before the padding, so the level is INFO.
     */
    Pattern logLine = Pattern.compile( "\\[(\\d{2} \\w{3} \\d{4}) (\\d{2}:\\d{2}:\\d{2},\\d{3})\\] \\[(.+?)\\] \\[(\\w+?) *\\] (.*)$" );

    
    Pattern lineStartPattern = Pattern.compile( "^\\[d{2} \\w{3} \\d{4}" );

    //[10 Oct 2013 06:57:58,028] [Thread-76] [INFO ] [SmWasAz : smSetPwdAuthScheme : 3291 :] StaticPwdAuthScheme==null getting new one

    @Override
    public SmTraceLine parseLine(String line) {
        Matcher match = logLine.matcher(line);
        if ( ! match.find() ) {
            System.out.println( "Skipping line - Unabled to parse server.log line : " + line  );
            return null;
        }
        String dateStr = match.group( 1 );
        String timeStr = match.group( 2 );
        String timestampStr = dateStr + " " + timeStr;
        // The date and time are joined with one space, for example "10 Oct 2013 06:57:58,028", and
        // parsed as a single timestamp.
        Date timeStamp = SmTraceLine.parseAsaLogTimeFormat( timestampStr );
        if ( timeStamp == null ) {
            System.out.println( "Skipping line - Unabled to parse timestamp in server.log line : " + line  );
            return null;
        }
        String threadStr = match.group( 3 );
        String logLevelStr = match.group( 4 );
        String messageStr = match.group( 5 );
        
        SmTraceLine traceLine = new SmTraceLine();
        traceLine.setRawDataLine( line );
        traceLine.setFmt( getFmt() );
        traceLine.putValue( "TimeStamp", timestampStr );
        traceLine.putValue( "LogLevel", logLevelStr );
        traceLine.putValue( "ThreadId", threadStr );
        traceLine.putValue( "Pid", "" );
        // The thread text also serves as Tid, and Pid is left empty, because the log has no
        // separate process field.
        traceLine.putValue( "Tid", threadStr );
        traceLine.putValue( "Message", messageStr );
        traceLine.setTimestamp( timeStamp );
        traceLine.setHasMilliSecTime( true );

        return traceLine;

    }

    @Override
    public Date findTimeStampInBuffer(BufferedReader in) {
        try {
            int i = 0;
            // The loop gives up after 100 lines, or at end of stream, and returns null if none of
            // those lines holds a timestamp.
            while ( i++ < 100 ) {
                String line = in.readLine();
                if ( line == null ) break;
                Date date = findTimeStampInLine( line );
                if ( date != null ) return date;
            }
            return null;
        }
        catch ( IOException e ) {
            throw new RuntimeException( e );
        }
    }

    
    @Override
    public Date findTimeStampInLine(String line) {
        Matcher match = timeStampPattern.matcher( line );
        if ( match.find() ) {
            String timestampStr = match.group( 1 );
            Date timeStamp = SmTraceLine.parseAsaLogTimeFormat( timestampStr );
            return timeStamp;
        }
        return null;
    }

    
    
    
    /**
     * Orders lines by timestamp in milliseconds and then by read sequence number, so lines with
     * equal times keep the order in which they were read.
     */
    Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>() {

        @Override
        public int compare(SmTraceLine o1, SmTraceLine o2) {
            long time1 = o1.getTimestamp().getTime();
            long time2 = o2.getTimestamp().getTime();
            int result = Utils.compareLong( time1, time2 );
            if ( result != 0 ) return result;
            long seq1 = o1.getTraceLineSeqNum();
            long seq2 = o2.getTraceLineSeqNum();
            result = Utils.compareLong( seq1, seq2 );
            return result;
        }

    };

    
    /**
     * Holds lines read ahead in buffered mode, kept in timestamp order by addToList.
     */
    LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();


    @Override
    public SmTraceLine readNext() {
        // In buffered mode the buffer is topped up first; pollFirst returns null once both the
        // list and the input are exhausted.
        if ( ! isUsingBuffer() ) return readNext( in );
        checkBuffer();
        return list.pollFirst();
    }

    void checkBuffer() {
        try {
            // Reads while input is ready and the buffer is below its size; the inner loop keeps
            // reading while the last late line went to index 0, even past the size limit.
            while ( in.ready() && ( list.size() < getBufferSize() ) ) {
                do {
                    SmTraceLine line = readNext( in );
                    if ( line == null ) return;
                    addToList( line );
                }
                while ( in.ready() && getLastInsertPos() == 0 );
            }
        }
        catch ( IOException e ) {
            throw new RuntimeException( e );
        }
    }

    
    void XaddToListZ( SmTraceLine line ) {
        list.add( line );
    }
    
    void XaddToListZ1( SmTraceLine line ) {
        SmTraceLine lastLine = list.peekLast();
        if ( lastLine == null ) {
            list.add( line );
            return;
        }
        long lastTime = lastLine.getTimestamp().getTime();
        long time = line.getTimestamp().getTime();
        if ( lastTime <= time ) {
            list.add( line );
            return;
        }
        // fix prev lines
        int checkIndex = list.size() - 1;
        for ( ; checkIndex >= 0 ; checkIndex-- ) {
            SmTraceLine oldLine = list.get( checkIndex );
            if ( lineComparator.compare( oldLine, line ) <= 0 ) break;
        }
        if ( checkIndex < 0 ) {
            // All lines have later timestamp - put at top
            logger.warning( "Buffer was not enough to resync time for line: " + line.toString() );
            list.addFirst( line );
            return;
        }
        if ( logger.isLoggable( Level.FINE ) ) logger.fine( "Move line " + line.getTraceLineSeqNum() + " back : " + ( list.size() - checkIndex ) + " places to correct time order" );
        list.add( checkIndex + 1, line );
    }
    
    /**
     * Stored as a distance from the tail, not as an index, so that lines polled from the head
     * shift the index down with them.
     */
    int lastInsertPos = -1;
    
    int getLastInsertPos() {
        if ( lastInsertPos == -1 ) return -1;
        // For example, with 10 lines and position 4, the stored value is 6; after two polls the
        // size is 8 and this returns 2, or -1 once the position has been polled away.
        int idx = list.size() - lastInsertPos;
        if ( idx < 0 ) return -1;
        return idx;
    }
    
    void setLastInsertPos( int pos ) {
        if ( pos == -1 ) {
            lastInsertPos = -1;
        }
        else {
            lastInsertPos = list.size() - pos;
        }
    }

    void addToList( SmTraceLine line ) {
        SmTraceLine lastLine = list.peekLast();
        if ( lastLine == null ) {
            list.add( line );
            return;
        }
        long lastTime = lastLine.getTimestamp().getTime();
        long time = line.getTimestamp().getTime();
        // In-order lines are appended; only a line older than the tail is searched for a place.
        if ( lastTime <= time ) {
            list.add( line );
            return;
        }
        rawNumMessagesOutOfSequence++;
        int checkIndex;
        int lastInsertPos = getLastInsertPos();
        // A remembered position at or past the last element is dropped, because the fast path
        // needs a following line to compare against.
        if ( lastInsertPos != -1 && lastInsertPos >= ( list.size() - 1 ) ) {
            lastInsertPos = -1;
            setLastInsertPos( -1 );
        }
        if ( lastInsertPos != -1 ) {
            // See if we can use the same insert pos as last line inserted
            checkIndex = lastInsertPos;
            SmTraceLine lastInsert = list.get( checkIndex );
            if ( lineComparator.compare( lastInsert, line ) <= 0 ) {
                // Walks forward from the last insert point to the first pair where the previous
                // line compares <= the new line and the new line compares < the next line, and
                // appends if the walk reaches the tail.
                while ( true ) {
                    if ( checkIndex == ( list.size() - 1 ) ) {
                        list.add( line );
                        return;
                    }
                    lastInsert = list.get( checkIndex );
                    SmTraceLine postLastInsert = list.get( checkIndex + 1 );
                    if ( lineComparator.compare( lastInsert, line ) <= 0 ) {
                        if ( lineComparator.compare( line, postLastInsert ) < 0 ) {
                            if ( logger.isLoggable( Level.FINE ) ) logger.fine( "Move line " + line.getTraceLineSeqNum() + " back : " + ( list.size() - checkIndex ) + " places to correct time order" );
                            // For example, with times [1,2,3,5,6] and the last insert at 2, a line
                            // timed 4 passes the check at index 2 and goes in at index 3.
                            list.add( checkIndex + 1, line );
                            setLastInsertPos( checkIndex + 1 );
                            return;
                        }
                    }
                    checkIndex++;
                }
            }
        }
        // Otherwise start from end to find pos to put the line
        // fix prev lines
        checkIndex = list.size() - 1;
        if ( lastInsertPos != -1 ) checkIndex = lastInsertPos;
        // Scans backward, from the last insert point or the tail, to the last line not after the
        // new one. For example, with times [1,2,5,6], a line timed 3 stops at index 1 and is
        // inserted at 2.
        for ( ; checkIndex >= 0 ; checkIndex-- ) {
            SmTraceLine oldLine = list.get( checkIndex );
            if ( lineComparator.compare( oldLine, line ) <= 0 ) break;
        }
        // No line in the buffer is earlier, so the new line goes to the head and is counted as an
        // out-of-order line the buffer could not fully reorder.
        if ( checkIndex < 0 ) {
            // All lines have later timestamp - put at top
            logger.warning( "Buffer was not enough to resync time for line: " + line.toString() );
            bufferedNumMessagesOutOfSequence++;
            list.addFirst( line );
            setLastInsertPos( 0 );
            return;
        }
        if ( logger.isLoggable( Level.FINE ) ) logger.fine( "Move line " + line.getTraceLineSeqNum() + " back : " + ( list.size() - checkIndex ) + " places to correct time order" );
        list.add( checkIndex + 1, line );
        setLastInsertPos( checkIndex + 1 );
    }
    
    int lastCheckIndex = -1;
}
