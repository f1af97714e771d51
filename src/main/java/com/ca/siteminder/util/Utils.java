/*
 * Static helpers shared by the utility code. They cover null-tolerant comparisons and equality,
 * padding, and reading fixed-column fields from a line laid out like a template line. They also
 * turn millisecond counts into readable text, check whether two dates share a year, month, day or
 * hour, and handle sleep, recursive delete, logging and quiet closing. The duration helpers share
 * the millisecond constants declared near the end. getTimeFormatForDelta picks a pattern using the
 * sameHour, sameDay, sameMonth and sameYear checks, each built on the coarser one.
 */
package com.ca.siteminder.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	
	
	/**
	 * The check is a case-insensitive prefix test, so "Failed to connect" and "ERROR: x" both give
	 * false, while null also gives false.
	 */
	public static boolean isReturnOK( String msg ) {
		if (msg == null) return false; 
		msg = msg.toLowerCase();
		if (msg.startsWith("error")) return false;
		if (msg.startsWith("fatal")) return false;
		if (msg.startsWith("fail")) return false;
		return true;
	}
	
	/**
	 * Nulls sort before every non-null value, and two nulls compare equal.
	 */
	public static int compareWithNull(Comparable obj1, Comparable obj2){

		if (obj1 == null && obj2 == null) return 0;
		if (obj1 == null) return -1;
		if (obj2 == null) return 1;
		
		return( obj1.compareTo(obj2) );		
	}
	
	public static boolean equalsWithNull(Object obj1, Object obj2){

		if (obj1 == null && obj2 == null) return true;
		if (obj1 == null || obj2 == null) return false;
		if (!obj1.equals(obj2)) return false;
		
		return true;		
	}

	public static boolean isNullOrZeroLen(String str){

		if (str == null) { return true; }
		if (str.length() == 0) { return true; }
		return false;
	}
	
    /**
     * Each step truncates. For example, 3,725,000 ms becomes 3725 sec, then 62 min, and is shown
     * as "1 hr 2 min". Inputs below one second, including negatives, are returned as raw ms.
     */
    public static String convertMilliToHuman( long time ){
		if ( (time/oneSec)<1) {
		    return Long.toString(time) + " ms";
		}
		time/=oneSec;                 // convert to seconds
		if ( time<60){
		    return Long.toString(time) + " sec"; 
		}
		time/=60;                   // convert to minutes
		if ( time<60){
		    return  Long.toString(time) + " min"; 
		}
		// Hours and leftover minutes are taken before time is reduced to hours, since that
		// division discards the minutes.
		long timehr=time/60;        // no of hours
		long timemin=time%60;       // no of mins
		{
			time/=60;                   // convert to hours
			if (time<24){
			    return  Long.toString(timehr)+ " hr " 
					+ Long.toString(timemin) + " min"; 
			}
			// The day form drops minutes. For example, 90,000,000 ms is 1500 min, which gives "1
			// days 1 hrs".
			long timeday=time/24;       //no of days
			timehr=time%24;             //no hrs
		    return Long.toString(timeday) + " days " 
		    				+ Long.toString(timehr) + " hrs"; 
		}		
	}

	
	/*****************************************************************
	 * appendSpaces - Append numSpaces spaces to the
	 * the writer.
	 *****************************************************************/
	public static void appendSpaces(PrintWriter out, int numSpaces ) {
		// A zero or negative count writes nothing.
		for (int i = 0; i < numSpaces; i++) {
			out.append(' ');
		}
	}


    public static void logException( Throwable e ) {
    	
    	System.out.println( "Exception Message " + e.getMessage() );
		e.printStackTrace();
    }
    
	public static int compareInt(int i, int j) {
		if (i < j) {
			return -1;
		} else if (i > j) {
			return 1;
		} else {
			return 0;
		}
	}
	public static int compareLong(long i, long j) {
		if (i < j) {
			return -1;
		} else if (i > j) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int compareDouble(double i, double j) {
		if (i < j) {
			return -1;
		} else if (i > j) {
			return 1;
		} else {
			return 0;
		}
	}

    
    
    public static boolean findThrowableCause(Throwable e, String className, String msg ) {
    	
    	while(e != null) {
    		String throwClassName = e.getClass().getName();
    		String throwMessage = e.getMessage();
    		
    		// A null className or msg matches anything; a given value must equal the throwable's
    		// exactly. The loop walks getCause until it returns null.
    		if( (className == null || equalsWithNull(throwClassName, className)) &&
    			(msg == null || equalsWithNull(throwMessage, msg)) )	
    		
    			return true;
    		
    		e = e.getCause();
    	}

    	return false;
    }

    public static boolean findSessionTimeoutThrowableCause(Throwable e) {
    	return findThrowableCause(e, "com.jcraft.jsch.JSchException", "session is down");
    }
    
    
    /**
     * A zero or negative n gives an empty string, so pad never truncates: pad("abcdef", 3) returns
     * "abcdef", while pad("abc", 5) gives "abc  ".
     */
    public static String buildPad(int n, char ch) {
		String spaces = "";
    	for(int i=0; i<n; i++) spaces += ch;
		return spaces;
    	
    }

    public static String fillSpaces(int n) {
		return buildPad(n, ' ');
    }

    public static String pad(String str, int len, char padChar) {
		if (str == null) { str = ""; }
		return str + buildPad((len-str.length()), padChar);    	
    }
    
	public static String pad(String str, int len){
		if (str == null) { str = ""; }
		return str + fillSpaces(len-str.length());    	
	}

	public static String zeroFill(String str, int len){
		if (str == null) { str = ""; }
		// Zeros go in front, for example zeroFill("42", 5) gives "00042".
		int padlen = len-str.length();
		String pad = buildPad(padlen, '0');
		return pad + str;    	
	}
	
    public static String removeTrailingNewlines(String line) {
    	StringBuilder builder = new StringBuilder(line);
    	int len = builder.length();
    	// Removes only '\n' characters from the end, so "a\r\n" becomes "a\r".
    	for(len--; len >=0 && len < builder.length() && builder.charAt(len) == '\n'; len--) { 
    		builder.deleteCharAt(len);
    	}
    	return builder.toString();
    }
	
	public static String getField(String templateLine, String line, String tag, int offsetToFieldStart, String endTag, int offsetToFieldEnd) {
		
		// The column positions are found in templateLine and applied to line. For example, with
		// template "ID  NAME  SIZE", tag "NAME" at 4 and endTag "SIZE" at 10, zero offsets return
		// line.substring(4, 10) trimmed. A missing tag or a position outside line gives null.
		int offset = templateLine.indexOf(tag);
		if(offset == -1) return null;
		offset += offsetToFieldStart;
		if(offset < 0 || offset >= line.length()) return null;
		
		int endOffset = templateLine.indexOf(endTag);
		if(endOffset == -1) return null;
		endOffset += offsetToFieldEnd;
		if(endOffset < 0 || endOffset > line.length()) return null;
		
		return line.substring(offset, endOffset).trim();
	}
	
	public static String getField(String templateLine, String line, String tag, int offsetToFieldStart, int length) {
		
		int offset = templateLine.indexOf(tag);
		if(offset == -1) return null;
		offset += offsetToFieldStart;
		if(offset < 0 || offset >= line.length()) return null;
		
		// The field is exactly length characters from the start column, and it may end exactly at
		// the end of line.
		int endPos = offset + length;
		if(endPos < 0 || endPos > line.length()) return null;
		
		return line.substring(offset, endPos).trim();
	}

	public static String getField(String templateLine, String line, String tag, int offsetToFieldStart) {
		
		int offset = templateLine.indexOf(tag);
		if(offset == -1) return null;
		offset += offsetToFieldStart;
		if(offset < 0 || offset >= line.length()) return null;
		
		// Takes everything from the start column to the end of line.
		return line.substring(offset).trim();
	}

	
	public static void sleep(int seconds) { 
		try { Thread.sleep(seconds*1000); } 
		catch (InterruptedException ex) {
			System.out.println("could not sleep... Exception:\n" + ex.toString());
			// The interrupt flag is restored so callers can still see the interruption; the sleep
			// ends early.
			Thread.currentThread().interrupt();
		}
	}
	
	public static boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      // listFiles gives null for a plain file, so the loop is skipped. Failed deletes of
	      // children are ignored, and the result reflects only deleting path itself.
	      for(int i=0; files != null && i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           deleteDirectory(files[i]);
	         }
	         else {
	           files[i].delete();
	         }
	      }
	    }
	    return( path.delete() );
	 }

	
	
	/**
	 * Millisecond units used by convertMilliToHuman and getDurationAsHuman.
	 */
	final static long oneSec		= 1000;
	final static long oneMin 		= oneSec*60;
	final static long twoMin 		= oneMin*2;
	final static long fiveMin		= oneMin*5;
	final static long tenMin 		= oneMin*10;
	final static long thirtyMin		= oneMin*30;
	final static long oneHour 		= oneMin*60;
	final static long twoHour 		= oneHour*2;	
	final static long oneDay 		= oneHour*24;
	final static long oneWeek 		= oneDay*7;
	
	public static boolean sameYear(Date d1, Date d2) {
		 // These Date getters use the default time zone. getYear is offset from 1900, which does
		 // not matter for an equality test.
		 if(d1.getYear() != d2.getYear()) return false;
		 return true;		
	}
	public static boolean sameMonth(Date d1, Date d2) {
		 if(!sameYear(d1, d2)) return false;
		 if(d1.getMonth() != d2.getMonth()) return false;
		 return true;		
	}
	public static boolean sameDay(Date d1, Date d2) {
		 if(!sameMonth(d1, d2)) return false;
		 if(d1.getDate() != d2.getDate()) return false;
		 return true;		
	}
	public static boolean sameHour(Date d1, Date d2) {
		 if(!sameDay(d1, d2)) return false;
		 if(d1.getHours() != d2.getHours()) return false;
		 return true;		
	}
		
	
	public static SimpleDateFormat getTimeFormatForDelta(Date traceStartTime, Date traceEndTime) {

		SimpleDateFormat dateFormat = null;
		
		// A null on either side falls back to the full date and minute pattern.
		if(traceStartTime == null || traceEndTime == null) {
			dateFormat = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");
			return dateFormat;
		}

		// Same hour shows minutes, seconds and milliseconds, and same day shows hours through
		// seconds. All wider spans use the full date pattern.
		if(sameHour(traceStartTime, traceEndTime)) dateFormat = new SimpleDateFormat ("mm:ss.SSS");
		else if(sameDay(traceStartTime, traceEndTime)) dateFormat = new SimpleDateFormat ("HH:mm:ss");
		else if(sameMonth(traceStartTime, traceEndTime)) dateFormat = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");
		else if(sameYear(traceStartTime, traceEndTime)) dateFormat = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");
		else dateFormat = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");

		return dateFormat;
	}
	
	
	public static String getDurationAsHuman(long duration) {
		
		String timeStr ="";
		// Units are peeled from largest to smallest. For example, 90,061,001 ms gives "1 day 1
		// hour 1 min 1 sec 1 ms". A zero ms part leaves a trailing space, as in "1 min ", and a
		// negative duration returns "".
		if(duration == 0) return "0 ms";
		if(duration >= oneWeek) {
			long item = duration / oneWeek;
			duration = duration % oneWeek;
			timeStr += Long.toString(item) + " week"; if(item>1) timeStr += "s"; timeStr += " ";
		}
		if(duration >= oneDay) {
			long item = duration / oneDay;
			duration = duration % oneDay;
			timeStr += Long.toString(item) + " day"; if(item>1) timeStr += "s"; timeStr += " ";
		}
		if(duration >= oneHour) {
			long item = duration / oneHour;
			duration = duration % oneHour;
			timeStr += Long.toString(item) + " hour"; if(item>1) timeStr += "s"; timeStr += " ";
		}
		if(duration >= oneMin) {
			long item = duration / oneMin;
			duration = duration % oneMin;
			timeStr += Long.toString(item) + " min"; if(item>1) timeStr += "s"; timeStr += " ";
		}
		if(duration >= oneSec) {
			long item = duration / oneSec;
			duration = duration % oneSec;
			timeStr += Long.toString(item) + " sec"; if(item>1) timeStr += "s"; timeStr += " ";
		}
		if(duration > 0)timeStr += Long.toString(duration) + " ms";
		
		return timeStr;
	}

	public static void close(BufferedReader in) {
		if(in != null) { 
			// Null is skipped and an IOException from close is ignored.
			try { in.close(); } catch (IOException e) {}
		}
	}
	
}
