package com.ca.siteminder.imjbossserver.cmd;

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

public class TraceLogReader_IMServerLog
	extends TraceLogReader_Abstract
	implements TraceLogReader
{
	
	static Logger logger = Logger.getLogger( TraceLogReader_IMServerLog.class.getName());

	@Override
	protected TraceLogReader buildReader_Internal() {
		TraceLogReader_IMServerLog reader = new TraceLogReader_IMServerLog();
		return reader;
	}

	SmTraceLineFmt fmt = null;
	
	@Override
	public void setFmt( String fmtStr ) 
	{
		fmt = SmTraceLineFmt.buildJBossServerLogFormat( fmtStr );
	}

	@Override
	public SmTraceLineFmt getFmt() 
	{ 
		// With no format set, this default column layout is built on first use and then kept.
		if ( fmt == null ) setFmt( "[TimeStamp][LogLevel][LogCategory][ThreadId][Pid][Tid][Message]" );
		return fmt; 
	}

	@Override
	public void setFmt( SmTraceLineFmt fmt ) 
	{
		this.fmt = fmt;
	}

	public TraceLogReader_IMServerLog()
	{	
	}

	public TraceLogReader_IMServerLog( BufferedReader in ) 
	{
		super.init( in );
	}

	public TraceLogReader_IMServerLog( BufferedReader in, File file ) 
	{
		super.init( in, file );
	}

	public TraceLogReader_IMServerLog( File file ) 
	{
		super.init( file );
	}
 

	/**
	 * Return true if this file name matches the pattern for this type of file.
	 * 
	 * @param file
	 * @return
	 */
	public boolean isValidFileForThisReader( File file ) 
	{
		String name = file.getName();

		// matches() must fit the whole name, so only server.log itself or server.log with a
		// yyyy-mm-dd suffix is accepted.
		if ( name.matches( "server.log" ))
		{
			return true;
		}

		// Rolled over server log with a date suffix.
		if ( name.matches( "server.log.\\d{4}-\\d{2}-\\d{2}" ))
		{
			return true;
		}

		return false;
	}

	public void checkForReqdAttributes( File file, CheckTraceFileEventListener listen ) 
	{
		// This log type has no required attributes to check, so the listener is never called.
		return;
	}

	/**
	 * Read the next log entry from the reader, joining continuation lines
	 * (lines that do not start with a date) onto the entry they belong to.
	 * 
	 * @param in
	 * @return null at end of file.
	 */
	@Override
	public SmTraceLine readNext( BufferedReader in ) 
	{
		String line = null;
		try 
		{
			while ( true )
			{
				line = in.readLine();
				if ( line == null ) return null;            // end of file
				
				// Mark before each look-ahead so reset() returns to the first line that was not
				// joined. A look-ahead line longer than 20000 characters invalidates the mark, and
				// reset() then throws, which ends up as a RuntimeException below.
				in.mark( 20000 );
				for ( String nextLine = in.readLine(); nextLine != null; nextLine = in.readLine() )
				{
					Matcher match = lineStartPattern.matcher( nextLine );
					if ( match.find() ) break;              // start of the next entry
					// Continuation lines are appended with no separator between them.
					line = line + nextLine;
					in.mark( 20000 );
				}
				// Rewind so the line that starts the next entry is read again on the next pass; at
				// end of file the next readLine() returns null.
				in.reset();
				
				// A format line replaces fmt and yields no entry.
				if ( isFormatLine( line ))
				{
					setFmt( line );
					continue;
				}
				
				if ( isUnderLine( line ) || ! isLineOfInterest( line )) continue;
				
				SmTraceLine traceLine = parseLine( line );
				// Entries rejected by the pattern or the timestamp parse are skipped rather than
				// ending the read.
				if ( traceLine == null ) continue;
				
				traceLine.setTraceLineFile( file );
				// Sequence numbers go only to returned entries, so they count kept entries, not
				// file lines.
				traceLine.setTraceLineSeqNum( incNumMessages());
				return traceLine;
			}
		}
		catch ( SmTraceLine.SmTraceLineFormatException e )
		{
			// Format errors pass through unchanged; any other failure is logged and wrapped.
			throw e;
		}
		catch ( Exception e )
		{
			Utils.logException( e );
			throw new RuntimeException( e );
		}
	}

	/* 
 	
	Format of Identity Minder Server Log File :
	================================================================ 

	 * 
2012-04-23 00:22:07,831 INFO   [IdentityBridgeConnectorFactoryMBean] Installed DatabaseViewConnector, id: bridge.ids, class: com.netegrity.ims.connector.bridge.BridgeConnector for IdentityMinder Data Base Views support
2012-04-23 00:22:07,831 INFO   [IdentityBridgeConnectorFactoryMBean] Installed LdapV3PsoConnector, id: bridge.pso, class: com.netegrity.ims.connector.bridge.BridgeConnector for IdentityMinder LDAP support
2012-04-23 00:22:07,831 INFO   [IdentityBridgeConnectorFactoryMBean] Installed LdapV3AuthConnector, id: bridge.lxs, class: com.netegrity.ims.connector.bridge.BridgeConnector for IdentityMinder LDAP Authentication support
2012-04-23 00:22:07,831 INFO   [IdentityBridgeConnectorFactoryMBean] Installed FlatFileConnector, id: bridge.flatfile, class: com.netegrity.ims.connector.bridge.BridgeConnector for IdentityMinder Flatfile support
2012-04-23 00:22:07,831 INFO   [IdentityBridgeConnectorFactoryMBean] Installed SapUmConnector, id: bridge.sapum, class: com.netegrity.ims.connector.bridge.BridgeConnector for IdentityMinder SAP support
    */

	Pattern timeStampPattern = Pattern.compile( "(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3})" );
	/**
	 * Groups: 1 date, 2 time with milliseconds, 3 level, 4 category inside brackets, 5 thread
	 * inside parentheses, 6 rest of the message.
	 */
	Pattern logLine = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}) (\\d{2}:\\d{2}:\\d{2},\\d{3}) (\\w+) *\\[(.+)\\] \\((.+?)\\) (.*)$");
	/**
	 * Anchored at the start: only a line beginning with a yyyy-mm-dd date starts a new entry.
	 */
	Pattern lineStartPattern  =  Pattern.compile("^\\d{4}-\\d{2}-\\d{2}");
	
    public SmTraceLine parseLine( String line ) 
    {
        Matcher match = logLine.matcher(line);
        if (! match.find())
        {
    		System.out.println( "Skipping line - Unabled to parse server.log line : " + line );
        	return null;
        }
        
		String dateStr = match.group(1);
		String timeStr = match.group(2);
		// Date and time are rejoined with one space, giving yyyy-MM-dd HH:mm:ss,SSS, the same
		// shape timeStampPattern matches.
		String timestampStr = dateStr + " " + timeStr;

		Date timeStamp = SmTraceLine.parseJBossLogTimeFormat( timestampStr );
		if ( timeStamp == null )
		{
    		System.out.println( "Skipping line - Unabled to parse timestamp in server.log line : " + line );
        	return null;
		}

		
        String logLevelStr = match.group(3);
        String logCategoryStr = match.group(4);
        String threadStr = match.group(5);
	    String messageStr = match.group(6);
	       

        SmTraceLine traceLine = new SmTraceLine();
        traceLine.setRawDataLine( line );
        traceLine.setFmt( this.getFmt());
        traceLine.putValue( "TimeStamp", timestampStr );
        traceLine.putValue( "LogLevel", logLevelStr );
        traceLine.putValue( "LogCategory", logCategoryStr );
        traceLine.putValue( "ThreadId", threadStr );
        // This log has no process id; the thread from group 5 fills both ThreadId and Tid.
        traceLine.putValue( "Pid", "" );
        traceLine.putValue( "Tid", threadStr );
        traceLine.putValue( "Message", messageStr );

        traceLine.setTimestamp( timeStamp );
        traceLine.setHasMilliSecTime( true );
		
       return traceLine;		
	}


    /** 
     * Code time stamp is in local time not GMT.
     * Return the first time stamp found within the next 100 lines.
     * 
     * @return
     */
    public Date findTimeStampInBuffer( BufferedReader in ) 
    {
        try 
		{
        	int i = 0;
        	
    		while( true )            // exit on first line with a timestamp.
    		{
    			// At most 100 lines are read, and they stay consumed from the reader. Null comes
    			// back when none of them holds a timestamp or the file ends first.
    			if ( i++ >= 100 ) return null;              // too far and still not found a timestamp.
    			
    			String line = in.readLine();
    			if ( line == null ) return null;            // end of file
    			
    			Matcher match = timeStampPattern.matcher( line );
    			  if ( ! match.find() ) continue;
    			  
    			  String timestampStr = match.group(1);
    			  Date timeStamp = SmTraceLine.parseJBossLogTimeFormat( timestampStr );
    			  return timeStamp;
       		}
			
		} 
        catch (IOException e) 
		{
			throw new RuntimeException( e );
		}		
	}

	@Override
	public Date findTimeStampInLine( String line ) 
	{
		Matcher match = timeStampPattern.matcher( line );
		if ( ! match.find() ) return null;
		return SmTraceLine.parseJBossLogTimeFormat( match.group(1) );
	}

	/**
	 * Compares two lines primarily on their time stamps.
	 */
	Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>() {
		public int compare(SmTraceLine o1, SmTraceLine o2) 
		{ 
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
	 * Buffer of parsed lines kept in time order, oldest at the front; readNext() takes from the
	 * front.
	 */
	LinkedList<SmTraceLine> list = new LinkedList<SmTraceLine>();
		
    /**
     * Read the next log entry.
     * 
     * Two modes of opertion are possible. Either the default buffer size is 1 in which case
     * just return the next line in the log file. To test whether a line is in sequence you must read it and
     * compare its time with the last line read.
     *
     * If the buffer size is greater than 1 then multiple lines will be read and placed in order in a buffer. This will ensure
     * any lines that are out of sequence are sorted out.
	 *  
     * If the default buffer size of 1 is changed then lines out of sequence in the log file will be rearranged
     * into time order provided the number of lines between the out of sequence line and its true
     * position is less than the buffer size. 
     * 
     * @return 
	 */
	public SmTraceLine readNext() 
	{
		if ( ! isUsingBuffer())
		{
			// Without buffering, lines come straight from the file in file order.
			return readNext( in );			
		}
		
		checkBuffer();
		// Null when the buffer is empty, which happens once the input has no more ready lines.
		return list.pollFirst();
	}


	void checkBuffer() 
	{
		try 
        {
    		// Fill until the buffer holds getBufferSize() lines or the reader has nothing ready.
    		while( in.ready() && list.size() < getBufferSize() ) 
    		{
    			// Keep reading while the last out-of-order line sits at the front, so it is not
    			// handed out before later lines can be placed around it.
    			do  // repeat until continue in sequence
    			{
    				SmTraceLine line = readNext( in );
    				if ( line != null ) addToList( line );
				} while( in.ready() && getLastInsertPos() == 0 );
    		}
		}
		catch ( IOException ex)
		{
			throw new RuntimeException( ex );
		}
	}
	
	void XaddToListZ( SmTraceLine line )
	{
		list.add( line );
	}

	
	/**
	 * Insert line into buffer in correct time sequence.
	 *  
	 * @param line
	 */
	void XaddToListZ1( SmTraceLine line )
	{
		SmTraceLine lastLine = list.peekLast();
		
		if ( lastLine == null ) 
		{
			list.add( line );
			return;
		}
		
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();

		if ( lastTime <= time ) 
		{
			list.add( line );
			return;
		}
		
		// Scan back from the end for the first line not later than the new one.
		int checkIndex = list.size() - 1;
		while( true )
		{
			if ( checkIndex < 0 ) 
			{
				logger.warning( "Buffer was not enough to resync time for line: " + line.toString());
				list.addFirst( line );   // put on start which is wrong but usually close to where it needs to be.
				break;
			}
			
			SmTraceLine oldLine = list.get( checkIndex );
			if ( lineComparator.compare( oldLine, line ) <= 0 ) // found line older than new line
			{
				if (logger.isLoggable( Level.FINE ))
				{
					logger.fine( "Move line " + line.getTraceLineSeqNum() + " back : " + ( list.size() - checkIndex) + " places to correct time order" );
				}
				list.add( checkIndex+1, line );
				break;
			}
			checkIndex--;				
		}	
	}	
	
	/**
	 * Last insert position, stored as an offset from the end of the list so that
	 * it stays valid while lines are taken off the front of the list.
	 */
	int lastInsertPos = -1;
	/**
	 * Example: with list size 10, an insert at index 7 stores offset 3; after two lines are polled
	 * from the front, size 8 gives index 5, the same line. -1 means no insert is remembered.
	 */
	int getLastInsertPos(){
		if ( lastInsertPos == -1) return -1;    // inserts must happen at end of list :(
		int idx = list.size() - lastInsertPos;
		if ( idx < 0 ) return -1;
		return idx;
	}
	void setLastInsertPos( int pos ){
		if ( pos == -1 )
		{
			lastInsertPos = -1;		// inserts must happen at end
		}
		else
		{
			lastInsertPos = list.size() - pos;	
		}
	}
	
	void addToList( SmTraceLine line )
	{
		SmTraceLine lastLine = list.peekLast();
		
		if ( lastLine == null ) 
		{
			list.add( line );
			return;
		}
		
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();

		if ( lastTime <= time ) 
		{
			list.add( line );
			return;
		}
		
		// Counts every line older than the current last line; bufferedNumMessagesOutOfSequence
		// counts only those the buffer could not place.
		rawNumMessagesOutOfSequence++;
		
		int lastInsertPos = getLastInsertPos();
		// The remembered line is now the last in the list, so forget it and scan from the end.
		if ( lastInsertPos != -1 && lastInsertPos >= list.size() - 1 ) 
		{
			lastInsertPos = -1;
			setLastInsertPos( -1 );    // the buffer has emptied, so make sure list in order
		}
		
		if ( lastInsertPos != -1 )     // compare line with the last line inserted.
		{
			int checkIndex = lastInsertPos;      
			SmTraceLine lastInsert = list.get( checkIndex );
			
			// The new line is not older than the last inserted one, so walk forward from there and
			// insert before the first later line.
			if ( lineComparator.compare( lastInsert, line) <= 0 )                // new line belongs after the last inserted line
			{
				while ( true )
				{
					// Reached the end without finding a later line: append, leaving the remembered
					// position unchanged.
					if ( checkIndex == list.size()-1 ) { list.add( line ); return; }
					lastInsert = list.get( checkIndex );
					SmTraceLine postLastInsert = list.get( checkIndex+1 );
					if ( lineComparator.compare( lastInsert, line) <= 0 && lineComparator.compare( line, postLastInsert) < 0 ){
						if (logger.isLoggable( Level.FINE ))
						{
							logger.fine( "Move line " + line.getTraceLineSeqNum() + " back : " + ( list.size() - checkIndex) + " places to correct time order" );
						}
						list.add( checkIndex+1, line );
						setLastInsertPos( checkIndex+1 );
						return;						
					}
					checkIndex++;						
				}					
			}
		}

		
		// Find the position in the list where this line should be inserted.
		// The last insert pos is valid at this point so scan upwards until you get to an older line.
		
		int checkIndex = list.size() - 1;
		// Otherwise scan backwards, starting at the last insert when one is remembered, else at
		// the end.
		if ( lastInsertPos != -1 ) checkIndex = lastInsertPos;

		while( true )
		{
			// Walked past the front: the line is older than everything buffered. It goes first,
			// and position 0 is remembered, which makes checkBuffer keep reading.
			if ( checkIndex < 0 ) 
			{
				logger.warning( "Buffer was not enough to resync time for line: " + line.toString());
				bufferedNumMessagesOutOfSequence++;
				list.addFirst( line );   // put on start which is wrong but usually close to where it needs to be.
				setLastInsertPos( 0 );
				return;
			}
			
			SmTraceLine oldLine = list.get( checkIndex );
			// <= 0 places a new line after existing lines with an equal timestamp, so ties keep
			// file order.
			if ( lineComparator.compare( oldLine, line ) <= 0 ) // found line older than new line
			{
				if (logger.isLoggable( Level.FINE ))
				{
					logger.fine( "Move line " + line.getTraceLineSeqNum() + " back : " + ( list.size() - checkIndex) + " places to correct time order" );
				}
				list.add( checkIndex+1, line );
				setLastInsertPos( checkIndex+1 );
				return;
			}
			checkIndex--;				
		}		

		
	}

	int lastCheckIndex = -1;


}
