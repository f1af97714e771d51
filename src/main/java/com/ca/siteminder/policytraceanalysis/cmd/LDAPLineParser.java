/*
 * Parses an LDAP timing message into a query key and an elapsed time in milliseconds. Callers run
 * parse and check isSuccess before using getLDAPQuery and getLDAPQueryTime. Values from an earlier
 * call stay in the fields when a parse fails. A message that does not match ends silently in the
 * catch.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.MatchResult;

class LDAPLineParser
{
	String msg = null;
	
	String lookupKey = null;
	String getLDAPQuery() {return lookupKey;}
	
	long transTime=0;
	long getLDAPQueryTime()	{return transTime;}

	boolean success = false;
	boolean isSuccess() {return success;}
	
	/*
	 * Expects messages of the form:
	 * <query> took <N> seconds and <M> microseconds
	 */
	void parse(String msg)
	{
		this.msg = msg;
		
		try 
		{
			success = false;
			
			// Line breaks are removed first so the single-line findInLine pattern can span the
			// whole message.
			msg = msg.replaceAll("\r\n|[\n\r\u2028\u2029\u0085]", "");
			
			Scanner s = new Scanner(msg);
			
			s.findInLine("(.+) took (\\d+) seconds and (\\d+) microseconds");
			
			MatchResult result = s.match();
			
			if(result.groupCount()==3)
			{
				lookupKey = result.group(1);
				
				long sec = Long.parseLong(result.group(2));
				// skip lines reporting a day or more
				long ignoreCutoffTime = 86400;
				if(sec >= ignoreCutoffTime)
				{
					System.out.println("Skipping early LDAP Line : "+msg);
					return;
				}
				
				long microsec = Long.parseLong(result.group(3));
				
				// Whole seconds become milliseconds and microseconds are truncated to
				// milliseconds: 2 seconds and 345678 microseconds give 2000 + 345 = 2345.
				transTime = sec*1000L + microsec/1000;
				s.close();
				success = true;
			}
			else
				System.out.println("Unable to parse LDAP Line : "+msg);

		}
		catch (
				NoSuchElementException | 
				IllegalArgumentException |
				IllegalStateException e
			  ) 
		{
		}	
	}

}
