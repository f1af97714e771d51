/*
 * Reads WebAgent trace lines from a BufferedReader in one of two ways: one at a time straight from
 * the stream, or, when buffering is on, through a look-ahead list kept in timestamp order.
 * readNext drives the buffered path. checkBuffer pulls lines while the stream reports ready, and
 * addToList places each one, appending in-order lines and moving late ones back by insertion. The
 * list, the remembered last insert position and the out-of-sequence counters are state shared
 * across these calls. Lines leave the list only from its head, so callers get them oldest first
 * within the buffer's reach.
 */
package com.ca.siteminder.smagenttraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentTraceLogReader extends TraceLogReader_Abstract implements TraceLogReader {
    static Logger logger = Logger.getLogger(AgentTraceLogReader.class.getName());
    
    public static AgentTraceLogReader getBufferedReader(BufferedReader in) {
        return new AgentTraceLogReader(in);
    }
    
    public static AgentTraceLogReader getBufferedReader(BufferedReader in, File file) {
        return new AgentTraceLogReader(in, file);
    }
    
    /**
     * Gives the inherited code a fresh reader of this type that has no input stream or file set.
     */
    protected TraceLogReader buildReader_Internal() {
        return new AgentTraceLogReader();
    }
    

    SmTraceLineFmt fmt = null;
    /**
     * Builds the agent-specific line format from a format string and replaces any format set
     * earlier.
     */
    public void setFmt(String fmtStr) {
        fmt =   SmTraceLineFmt.buildSmAgentLogFormat(fmtStr);
    }
    public void setFmt(SmTraceLineFmt fmt ) {
        this.fmt = fmt;
    }
    public SmTraceLineFmt getFmt() {
        // With no format set, falls back to the default from SmTraceLineFmt.getFmt() and keeps it
        // for later calls.
        if (fmt == null) {
            fmt = SmTraceLineFmt.getFmt();
        }
        return fmt;
    }
    
    public AgentTraceLogReader( ) {
    }
    
    public AgentTraceLogReader(BufferedReader in) {
        init(in);
    }
    
    public AgentTraceLogReader(BufferedReader in, File file) {
        init(in, file);
    }
    
    public AgentTraceLogReader(File file) {
        init(file);
    }
    
    
    /**
     * Base names are tested with endsWith, so a prefixed name such as myWebAgentTrace.log passes.
     * Rotated names go through matches, which covers the whole name, so watrace.log.3 passes but
     * old_watrace.log.3 fails.
     */
    public boolean isValidFileForThisReader(File file) {
        String name = file.getName();
        if (name.endsWith("WebAgentTrace.log")) {
            return true;
        }              
        if (name.endsWith("watrace.log")) {
            return true;
        }
        
        if (name.matches("WebAgentTrace\\.log\\.\\d+$")) {
            return true;
        }
        if (name.matches("watrace\\.log\\.\\d+$")) {
            return true;
        }
        return false;
    }
    
    /**
     * Orders lines by timestamp in milliseconds and, only where that comparison gives 0, by trace
     * line sequence number.
     */
    Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>()  {
    public int compare(SmTraceLine  o1, SmTraceLine  o2) {
        long time1 = o1.getTimestamp().getTime();
        long time2 = o2.getTimestamp().getTime();
            int result = Utils.compareLong(time1, time2);
            if (result != 0) {
                return result;
            }
            long seq1 = o1.getTraceLineSeqNum();
            long seq2 = o2.getTraceLineSeqNum();
            result = Utils.compareLong(seq1, seq2);
            return result;
            
        }
        
    };
    /**
     * Look-ahead buffer kept in time order; addToList puts lines in and readNext takes them from
     * the head.
     */
    LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();
    
    public SmTraceLine readNext() {
        // Without buffering, lines come back in file order with no resorting.
        if (!isUsingBuffer() ) {
            return readNext(in);
        }
       
        checkBuffer();
        // pollFirst returns null once the buffer is empty.
        return list.pollFirst();
    }
    
    void checkBuffer() {
        try {
            // Reads only while the stream reports ready, so it does not wait for more input; the
            // outer bound is the configured buffer size.
            while (in.ready() && list.size() < getBufferSize() ) {
                // The inner loop keeps reading while the last line had to go to the head of the
                // list (insert position 0), so the list can grow past getBufferSize() before its
                // head is handed out. Null lines from the stream are skipped.
                do {
                    SmTraceLine line = readNext(in);
                    if (line != null) {
                        addToList(line);
                    }
                } while  (in.ready() && getLastInsertPos() == 0);
            }
        }
        catch  (IOException e) {
            // I/O errors from ready or reading are rethrown unchecked, so readNext declares no
            // checked exception.
            throw new RuntimeException(e);
        }
    }
    
    void addToListZ(SmTraceLine line) {
        list.add(line);
    }
    // stored as an offset from the end of the list, so it stays valid as lines are appended
    int lastInsertPos = -1;
    /**
     * Turns the stored end-offset back into an index. Removing a line from the head lowers the
     * size and the index together, and inserting ahead of the element raises both, so the same
     * element stays referenced. Example: at size 5, position 2 is stored as 3; after one
     * pollFirst, size 4 gives index 1.
     */
    int getLastInsertPos() {
        if (lastInsertPos == -1) {
            return -1;
        }
        int idx = list.size()- lastInsertPos ;
        // A negative index means the remembered element has already been polled off the head.
        if (idx < 0) return -1;
        return idx;
    }
    void setLastInsertPos(int pos) {
        if (pos == -1) {
            lastInsertPos = -1;
        } else {
            lastInsertPos = list.size()- pos;
        }
    }
    
    /**
     * Insertion step for one line: in-order lines are appended and clear the remembered position.
     * A late line is placed by scanning forward from the last insert position when the element
     * there is not later than it, otherwise by scanning backward. Example: with times 10,20,30, a
     * line at 15 scans back from index 2 to the 10 at index 0 and goes to index 1, which is
     * remembered. A following 17 then starts at that 15 and goes to index 2.
     */
    void addToList(SmTraceLine line) {
        SmTraceLine lastLine = list.peekLast();
        if (lastLine == null) {
            list.add(line);
            setLastInsertPos(-1);
            return;
        }
        
        long lastTime = lastLine.getTimestamp().getTime();
        long time  = line.getTimestamp().getTime();
        
        // Equal timestamps count as in order, so an append never consults the sequence number.
        if (lastTime <= time ) {
            list.add(line);
            setLastInsertPos(-1);
            return;
        }
        // Counts every line earlier than the current tail, whether or not the buffer can place it.
        rawNumMessagesOutOfSequence++;
        
        int lastInsertPos = getLastInsertPos();
        // A remembered position at or past the tail's index leaves nothing to scan forward over,
        // so it is dropped.
        if (lastInsertPos != -1  && lastInsertPos >= list.size() - 1) {
            lastInsertPos = -1;
            setLastInsertPos(-1);
        }
        
        if (lastInsertPos != -1) {
            // check for insert at last position
            int checkIndex = lastInsertPos;
            SmTraceLine lastInsert = list.get(checkIndex);
            if (lineComparator.compare(lastInsert, line) <=  0) {
                
                // Looks for the first gap where the earlier element is not later than the line and
                // the next one is later. The tail is later than the line, so the gap is found
                // before the end is reached.
                while (true) {
                    if (checkIndex == list.size()- 1 ) {
                        list.add(line);
                        return;
                    }
                    
                    lastInsert = list.get(checkIndex);
                    SmTraceLine postLastInsert = list.get(checkIndex +1);
                    if ( lineComparator.compare(lastInsert, line) <=  0  &&
                            lineComparator.compare(line, postLastInsert) <  0) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Move line " + line.getTraceLineSeqNum() + " back : "+( list.size()- checkIndex ) + " places to correct time order");
                        }
                        list.add(checkIndex +1 , line);
                        setLastInsertPos(checkIndex+1);
                        return;
                    }
                    checkIndex ++ ;
                }
            }
        }
        
        //iterate backwards until we can insert
        int checkIndex = list.size() -1;
        // When the remembered element is later than the line, the slot lies before it, so the
        // backward scan can start there instead of at the tail.
        if (lastInsertPos != -1 ) {
            checkIndex = lastInsertPos;
        }
        while (true) {
            // Every buffered line is later than this one, so it goes to the head and is counted as
            // not resynchronised within the buffer.
            if (checkIndex < 0) {
                // have run out of buffer space
                logger.warning("Buffer was not enough to resync time for line: " + line.toString() );
                bufferedNumMessagesOutOfSequence++;
                list.addFirst(line);
                setLastInsertPos(0); // 0 is first position
                return;
            }
            
            SmTraceLine oldLine = list.get(checkIndex);
            if (lineComparator.compare(oldLine, line) <=  0) {
                break;
            }
            checkIndex -- ;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Move line " + line.getTraceLineSeqNum() + " back : "+( list.size()- checkIndex ) + " places to correct time order");
        }
        // Inserting just after the last element that is not later keeps lines with equal keys in
        // arrival order.
        list.add(checkIndex +1 , line);
        setLastInsertPos(checkIndex+1);
    }
    
    void XaddToListX(SmTraceLine line) {
        SmTraceLine lastLine = list.peekLast();
        if (lastLine == null) {
            list.add(line);
            setLastInsertPos(-1);
            return;
        }
        
        long lastTime = lastLine.getTimestamp().getTime();
        long time  = line.getTimestamp().getTime();
        
        if (lastTime <= time ) {
            list.add(line);
            setLastInsertPos(-1);
            return;
        }
        rawNumMessagesOutOfSequence++;
        
        int lastInsertPos = getLastInsertPos();
        if (lastInsertPos != -1  && lastInsertPos >= list.size() - 1) {
            lastInsertPos = -1;
            setLastInsertPos(-1);
        }
        
        if (lastInsertPos != -1) {
            // check for insert at last position
            int checkIndex = lastInsertPos;
            while (true) {
                if (checkIndex == list.size()- 2 ) {
                    list.add(line);
                    return;
                }
                
                SmTraceLine lastInsert = list.get(checkIndex);
                SmTraceLine postLastInsert = list.get(checkIndex +1);
                if ( lineComparator.compare(lastInsert, line) >=  0  &&
                        lineComparator.compare(line, postLastInsert) <  0) {
                    if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Move line " + line.getTraceLineSeqNum() + " back : "+( list.size()- checkIndex ) 
                                + " places to correct time order");
                    }
                    list.add(checkIndex +1 , line);
                    setLastInsertPos(checkIndex+1);
                    return;
                } 
                checkIndex ++ ;
            }
        }
        
        //iterate backwards until we can insert
        int checkIndex = list.size() -1;
        while (true) {
            if (checkIndex < 0) {
                // have run out of buffer space
                logger.warning("Buffer was not enough to resync time for line: " + line.toString() );
                bufferedNumMessagesOutOfSequence++;
                list.addFirst(line);
                setLastInsertPos(0); // 0 is first position
                return;
            }
            
            SmTraceLine oldLine = list.get(checkIndex);
            if (lineComparator.compare(oldLine, line) <=  0) {
                break;
            }
            checkIndex -- ;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Move line " + line.getTraceLineSeqNum() + " back : "+( list.size()- checkIndex ) +
                " places to correct time order");
        }
        list.add(checkIndex +1 , line);
        setLastInsertPos(checkIndex+1);
    }
    
    int lastCheckIndex = -1;
}
