/*
 * Keeps lines as bytes in a ByteArrayOutputStream written through a PrintWriter, both using the
 * platform default charset, and reads them back by copying the bytes.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

class XTransTraceStore_Memory extends TransTraceStore_Abstract implements TransTraceStore {
	ByteArrayOutputStream history = null;
	PrintWriter writer = null;
	public boolean exists() {
		if(history!=null) return true;
		return false;		
	}
	public BufferedReader getReader() {
		if(history==null) return null;
		BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(this.history.toByteArray())));
		return in;
	}
	public void writeTransLog(String line) {
		if(writer==null) {
			if(history==null) history = new ByteArrayOutputStream();
			writer = new PrintWriter(history);
		}		
		writer.println(line);
	}
	/**
	 * The buffer is kept after close, so a later write opens a new writer that appends to the same
	 * bytes.
	 */
	public void close() {
		if(writer==null) return;
		writer.flush();
		writer.close();
		writer=null;
	}
	public void clear() {
		if(writer!=null) close();
		writer=null;
		history=null;
	}	
}
