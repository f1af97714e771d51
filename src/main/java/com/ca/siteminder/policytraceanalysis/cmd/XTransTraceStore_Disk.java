/*
 * Stores lines in a temporary file created in outDir on first need and deleted at exit; unlike the
 * other disk store, clearing keeps the same file and only empties it.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

class XTransTraceStore_Disk extends TransTraceStore_Abstract implements TransTraceStore  {
	File tmpTransLogFile=null;
	File outDir=null;
	XTransTraceStore_Disk(File outDir) {
		this.outDir = outDir;
	}
	public boolean exists() {
		if(tmpTransLogFile!=null) return true;
		File transFile = getTransLogFile();
		return transFile.exists();
	}
	public BufferedReader getReader() {	
		File transFile = getTransLogFile();
		if(!transFile.exists()) return null;
		BufferedReader in;
		try {
			in = new BufferedReader(new FileReader(transFile));
			return in;
		} catch(IOException e) {
			return null;
		}		
	}
	/**
	 * The file is created once and reused for the store's life, since clear never resets
	 * tmpTransLogFile.
	 */
	public File getTransLogFile() {
		try {
			if(tmpTransLogFile==null) {
				tmpTransLogFile = File.createTempFile("lasttrans_",".log", outDir);
				tmpTransLogFile.deleteOnExit();
			}
			return tmpTransLogFile;
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
	PrintWriter writer = null;
	/**
	 * The first write after creation or close truncates the file, because FileWriter opens it
	 * without append.
	 */
	public void writeTransLog(String line) {
		try {
			if(writer==null) {
				File file = getTransLogFile();
				writer=new PrintWriter(new BufferedWriter(new FileWriter(file)));
			}
			writer.println(line);		
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
	public void close() {
		if(writer!=null) {
			writer.flush();
			writer.close();
			writer=null;
		}		
	}
	/**
	 * Opening and closing a non-appending FileWriter cuts the file to zero length while keeping it
	 * in place.
	 */
	public void clear() {
		close();
		if(exists()) {
			File file  = getTransLogFile();
			try { 				
				FileWriter fw = new FileWriter(file);
				fw.close();
			} catch(IOException e) {
				throw new RuntimeException(e);				
			}
		}		
	}
}
