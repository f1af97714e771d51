/*
 * Keeps lines in a list and serves them back as newline-separated text.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

class TransTraceStore_Memory extends TransTraceStore_Abstract implements TransTraceStore  {	
	ArrayList<String> history = null;
	public boolean exists() {
		if(history!=null) return true;
		return false;		
	}
	/**
	 * The text is rebuilt on each call, e.g. lines "a" and "b" read back as "a\nb\n".
	 */
	public BufferedReader getReader() {
		if(history==null) return null;
		StringWriter sw = new StringWriter();
		for(String str : history) {
			sw.append(str);
			sw.append("\n");
		}						
		BufferedReader in = new BufferedReader(new StringReader(sw.toString()));
		return in;
	}
	public void writeTransLog(String line) {
		if(history==null) {
			history = new ArrayList<String>();
		}
		history.add(line);
	}
	/**
	 * Nothing to release; only clear discards the lines.
	 */
	public void close() {}
	public void clear() {
		history=null;
	}
}
