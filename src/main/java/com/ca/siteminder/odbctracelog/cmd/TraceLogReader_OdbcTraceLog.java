/*
 * Reads ODBC trace output files (odbctrace.out, odbctraceN.out) into SmTraceLine records.
 * readNext(BufferedReader) joins each line that starts with a date to the continuation lines after
 * it, then drops format lines and lines of no interest, and parses the rest with the logLine
 * pattern. The no-argument readNext either reads straight from the stream or tops up a bounded
 * list kept in time order and returns its head. addToList keeps that order by insertion and
 * remembers where it last inserted, so a run of late lines does not rescan the whole buffer.
 * Timestamps keep millisecond precision.
 */
package com.ca.siteminder.odbctracelog.cmd;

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

public class TraceLogReader_OdbcTraceLog extends TraceLogReader_Abstract implements TraceLogReader
{
   static Logger logger = Logger.getLogger(TraceLogReader_OdbcTraceLog.class.getName());

  @Override
  protected TraceLogReader buildReader_Internal()
  {
    TraceLogReader_OdbcTraceLog reader = new TraceLogReader_OdbcTraceLog();
    return reader;
  }

  /**
   * getFmt builds this lazily from default_Format; readNext replaces it whenever it meets a format
   * line.
   */
  SmTraceLineFmt fmt = null;
  public void setFmt(String fmtStr)
  {
    fmt = SmTraceLineFmt.buildOdbcTraceLogFormat(fmtStr);
  }
  public static String default_Format = "[Date][Timestamp][Pid][Tid][ThreadId][Operation][Message]";
  public SmTraceLineFmt getFmt()
  {
    if (fmt == null)
    {
      setFmt(default_Format);
    }
    return fmt;
  }

  public void setFmt(SmTraceLineFmt fmt)
  {
    this.fmt = fmt;
  }
  
	public TraceLogReader_OdbcTraceLog() 
	{
	}
	public TraceLogReader_OdbcTraceLog(BufferedReader in)
	{
		init(in);
	}
	public TraceLogReader_OdbcTraceLog(BufferedReader in, File file)
	{
		init(in, file);
	}
	public TraceLogReader_OdbcTraceLog(File file)
	{
	  init(file);
	}
	
  public boolean isValidFileForThisReader(File file)
  {
    String name = file.getName();
    // The whole name must match, either odbctrace.out or odbctrace followed by digits, such as
    // odbctrace12.out.
    if (name.matches("odbctrace.out"))
    {
      return true;
    }
    if (name.matches("odbctrace\\d+.out"))
    {
      return true;
    }
    return false;
  }
  
  /**
   * This one static parser is shared by every reader, and its pattern has only a three-digit
   * millisecond field.
   */
  static SimpleDateFormat odbcTraceTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /**
   * The sample text is 26 characters long, with six fraction digits, so milliSecTimeLen is 23.
   */
  static final int microSecTimeLen = "2017-06-20 08:56:35.305679".length();
  static final int milliSecTimeLen = microSecTimeLen-3;
  /**
   * A 26-character timestamp is cut to 23 characters, so .305679 becomes .305 and is parsed as 305
   * milliseconds instead of all six digits being read as milliseconds; other lengths are parsed
   * unchanged. On a parse failure it logs the error and returns null.
   */
  public static Date parseOdbcTraceTimeFormat(String timeStr)
  {
    if (timeStr.length() == microSecTimeLen)
    {
      timeStr = timeStr.substring(0, milliSecTimeLen);
    }
    try
    {
      return odbcTraceTimeFormat.parse(timeStr);
    }
    catch (ParseException e)
    {
      Utils.logException(e);
      return null;
    }
  }

  /**
   * Left empty: no attributes are required for this format and the listener is never called.
   */
  @Override
  public void checkForReqdAttributes(File file, CheckTraceFileEventListener listener)
  {
  }
  
  /**
   * timeStampPattern finds a timestamp anywhere in a line, logLine splits a full record, and
   * lineStartPattern marks a line that starts a new record.
   */
  Pattern timeStampPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d+)");
  Pattern XlogLine = Pattern.compile("(\\[\\d+\\]) (\\d{8}\\.\\d{6}\\.\\d{3}) (\\d+)\\.(\\d+) (\\w+) (.*)$");
  /**
   * Groups: timestamp, ppid, pid, thread id, operation and the rest of the line. For example, "...
   * ppid=12:pid=34:7f:  SQLExecute text" gives pid 34, thread id 7f, operation SQLExecute and
   * message text.
   */
  Pattern logLine = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d+) ppid=(\\d+):pid=(\\d+):(\\S+):\\s+(\\S+) (.*)$");
  Pattern lineStartPattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}");
  @Override
  public Date findTimeStampInLine(String line)
  {
    if (line == null)
    {
      return null;
    }
    Matcher match = timeStampPattern.matcher(line);
    if (match.find())
    {
      String dateTimeStr = match.group(1);
      Date date = parseOdbcTraceTimeFormat(dateTimeStr);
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
        {
          return null;
        }
        if (line.length() == 0)
        {
          continue;
        }
        // append continuation lines until the next line starting with a date
        in.mark(20000);
        String nextLine = in.readLine();
        while (nextLine != null)
        {
          Matcher match = lineStartPattern.matcher(nextLine);
          if (match.find())
          {
            break;
          }
          line += nextLine;
          in.mark(20000);
          nextLine = in.readLine();
        }
        in.reset();
        // A format line changes fmt for the lines that follow and is not returned as a record.
        if (isFormatLine(line))
        {
          setFmt(line);
          continue;
        }
        // Rejected lines, and lines parseLine cannot split, are skipped and reading continues;
        // null is returned only at end of stream.
        if (isUnderLine(line) || !isLineOfInterest(line))
        {
          continue;
        }
        SmTraceLine traceLine = parseLine(line);
        if (traceLine == null)
        {
          continue;
        }
        traceLine.setTraceLineFile(file);
        // The sequence number from incNumMessages breaks ties in lineComparator when two
        // timestamps are equal.
        traceLine.setTraceLineSeqNum(incNumMessages());
        return traceLine;
      }
    }
    catch (SmTraceLine.SmTraceLineFormatException e)
    {
      // Format errors are rethrown unchanged; the next handler logs any other failure, including
      // an IOException from reset, and wraps it in a RuntimeException.
      throw e;
    }
    catch (Exception e)
    {
      Utils.logException(e);
      throw new RuntimeException(e);
    }
  }

  @Override
  public SmTraceLine parseLine(String line)
  {
    // find is used and logLine has no start anchor, so a record may begin part way through the
    // joined line.
    Matcher match = logLine.matcher(line);
    
    if (!match.find())
    {
      System.out.println("Skipping line - Unabled to parse server.log line : " + line);
      return null;
    }
    String timestampStr = match.group(1);
    Date timeStamp      = parseOdbcTraceTimeFormat(timestampStr);
    if (timeStamp == null)
    {
      System.out.println("Skipping line - Unabled to parse timestamp in server.log line : " + line);
      return null;
    }
    
    String ppid         = match.group(2);
    String pid          = match.group(3);
    String tid          = match.group(4);
    String operation   = match.group(5);
    String messageStr   = match.group(6);
    
    SmTraceLine traceLine = new SmTraceLine();
    traceLine.setRawDataLine(line);
    traceLine.setFmt(getFmt());
    traceLine.putValue("Timestamp", timestampStr);
    // ThreadId joins pid and tid, so pid 34 and tid 7f give 34-7f; ppid is captured but not
    // stored, and TransId is always empty.
    traceLine.putValue("ThreadId", pid + "-" + tid);
    traceLine.putValue("Pid", pid);
    traceLine.putValue("Tid", tid);
    traceLine.putValue("TransId", "");
    traceLine.putValue("Operation", operation);
    traceLine.putValue("Message", messageStr);
    traceLine.setTimestamp(timeStamp);
    traceLine.setHasMilliSecTime(true);
    return traceLine;
    
  }

  /**
   * Consumes up to 100 lines and returns the time of the first line that holds a timestamp, or
   * null if that timestamp fails to parse. It also returns null at end of stream or after 100
   * lines with no timestamp.
   */
  @Override
  public Date findTimeStampInBuffer(BufferedReader in)
  {
    try
    {
      int i = 0;
      while(i++ < 100)
      {
        String line = in.readLine();
        if (line == null)
        {
          return null;
        }
        Matcher match = timeStampPattern.matcher(line);
        
        if (match.find())
        {
          String timestampStr = match.group(1);
          Date timeStamp = parseOdbcTraceTimeFormat(timestampStr);
          return timeStamp;
        }
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    return null;
  }


  /**
   * Orders lines by timestamp and then by sequence number, so lines with equal times keep the
   * order in which they were read.
   */
  Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>()
  {
    public int compare(SmTraceLine o1, SmTraceLine o2)
    {
      long time1 = o1.getTimestamp().getTime();
      long time2 = o2.getTimestamp().getTime();
      int result = Utils.compareLong(time1, time2);
      if (result != 0)
      {
        return result;
      }
      // time is equal, compare on sequence
      long seq1 = o1.getTraceLineSeqNum();
      long seq2 = o2.getTraceLineSeqNum();
      result = Utils.compareLong(seq1, seq2);
      return result;
    }
  };

  LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();
  /**
   * With buffering, the list is topped up first and its head is the earliest buffered line; null
   * is returned once the list is empty after the top-up.
   */
  public SmTraceLine readNext()
  {
    if (!isUsingBuffer())
    {
      return readNext(in);
    }
    checkBuffer();
    return list.pollFirst();
  }
  void checkBuffer()
  {
    try
    {
      // Filling stops when the stream is not ready or the list reaches getBufferSize. The inner
      // loop keeps reading past that size while the newest placement sits at index 0, the front of
      // the list.
      while(in.ready() && list.size()<getBufferSize())
      {
        do
        {
          SmTraceLine line = readNext(in);
          // Null at end of stream, when the last lines could not be parsed.
          if (line == null)
          {
            return;
          }
          addToList(line);
        } while (in.ready() && getLastInsertPos()== 0);
      }
    }
    catch (IOException e)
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
    if (lastLine == null)
    {
      list.add(line);
      return;
    }

    long lastTime = lastLine.getTimestamp().getTime();
    long time = line.getTimestamp().getTime();

    if (lastTime <= time)
    {
      list.add(line);
      return;
    }
    
    int checkIndex = list.size()-1;
    {
      while(checkIndex>=0)
      {
        SmTraceLine oldLine = list.get(checkIndex);
        if (lineComparator.compare(oldLine, line)<=0)
        {
          break;
        }
        checkIndex--;
      }
      if (checkIndex<0)
      {
        logger.warning("Buffer was not enough to resync time for line: " + line.toString());
        list.addFirst(line);
      }
      else
      {
        if (logger.isLoggable(Level.FINE))
        {
          logger.fine("Move line " + line.getTraceLineSeqNum() + " back : " + (list.size()-checkIndex) + " places to correct time order");
        }
        list.add(checkIndex+1, line);
      }
    }
  }
  
  /**
   * The position is stored as a distance from the end, so pollFirst removing the head leaves it on
   * the same element. For example, with size 10, setLastInsertPos(4) stores 6, and after two polls
   * (size 8) getLastInsertPos returns 2. It returns -1 when the value is unset or when that
   * element has already been polled away.
   */
  int lastInsertPos = -1;   // -1=invalid, otherwise counted from the end of the list
  int getLastInsertPos()
  {
    if (lastInsertPos == -1)
    {
      return -1;
    }
    int idx = list.size()-lastInsertPos;
    if (idx < 0) return -1;
    return idx;
  }
  void setLastInsertPos(int pos)
  {
    if (pos == -1)
    {
      lastInsertPos = -1;
    }
    else
    {
      lastInsertPos = list.size()-pos;
    }
  }

  /**
   * A line no earlier than the current tail is appended. An earlier line is counted as out of
   * sequence and inserted after the last buffered line that compares less than or equal to it.
   */
  void addToList(SmTraceLine line)
  {
    SmTraceLine lastLine = list.peekLast();
    if (lastLine == null)
    {
      list.add(line);
      return;
    }

    long lastTime = lastLine.getTimestamp().getTime();
    long time = line.getTimestamp().getTime();

    if (lastTime <= time)
    {
      list.add(line);
      return;
    }

    rawNumMessagesOutOfSequence++;
    // This local value shadows the field and holds an index; an index at or past the last element
    // is cleared, because there is nothing after it to scan.
    int lastInsertPos = getLastInsertPos();
    if (lastInsertPos != -1)
    {
      if (lastInsertPos >= list.size()-1)
      {
        lastInsertPos = -1;
        setLastInsertPos(lastInsertPos);
      }
    }
    // When the line sorts at or after the last inserted element, the scan runs forward to the gap
    // where it fits. For example, with times 1,2,5,9 and the last insert at index 1, a time of 3
    // goes to index 2, and index 2 is remembered.
    if (lastInsertPos!= -1)
    {
      int checkIndex = lastInsertPos;
      SmTraceLine lastInsert = list.get(checkIndex);
      if (lineComparator.compare(lastInsert, line)<=0)
      {
        while(checkIndex != list.size()-1)
        {
          lastInsert = list.get(checkIndex);
          SmTraceLine postLastInsert = list.get(checkIndex+1);
          if (lineComparator.compare(lastInsert, line)<=0)
          {
            if (lineComparator.compare(line, postLastInsert)<0)
            {
              if (logger.isLoggable(Level.FINE))
              {
                logger.fine("Move line " + line.getTraceLineSeqNum() + " back : " + (list.size()-checkIndex) + " places to correct time order");
              }
              list.add(checkIndex+1, line);
              setLastInsertPos(checkIndex+1);
              return;
            }
          }
          checkIndex++;
        }
        list.add(line);
        return;
      }
    }

    
    // Otherwise the scan runs backward from the last insert index, or from the tail. For example,
    // with times 1,2,5,9 and no last insert, a time of 4 passes 9 and 5, stops at 2, and is
    // inserted at index 2.
    int checkIndex = list.size()-1;
    if (lastInsertPos != -1)
    {
      checkIndex = lastInsertPos;
    }
    while(checkIndex>=0)
    {
      SmTraceLine oldLine = list.get(checkIndex);
      if (lineComparator.compare(oldLine, line)<=0)
      {
        break;
      }
      checkIndex--;
    }
    // No buffered line is earlier, so the line goes to the front, counts as a buffered
    // out-of-sequence message, and is logged with a warning.
    if (checkIndex<0)
    {
      logger.warning("Buffer was not enough to resync time for line: " + line.toString());
      bufferedNumMessagesOutOfSequence++;
      list.addFirst(line);
      setLastInsertPos(0);
    }
    else
    {
      if (logger.isLoggable(Level.FINE))
      {
        logger.fine("Move line " + line.getTraceLineSeqNum() + " back : " + (list.size()-checkIndex) + " places to correct time order");
      }
      list.add(checkIndex+1, line);
      setLastInsertPos(checkIndex+1);
    }
  }

  int lastCheckIndex = -1;
}
