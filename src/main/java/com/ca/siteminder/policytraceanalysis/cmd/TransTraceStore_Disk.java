/*
 * Stores lines in a temporary file, created in outDir on first need and marked for deletion at
 * exit, and written through one lazily opened buffered writer.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

class TransTraceStore_Disk extends TransTraceStore_Abstract implements TransTraceStore  {
	File tmpTransLogFile=null;
	File outDir=null;
	TransTraceStore_Disk(File outDir) {
		this.outDir = outDir;
	}
	/**
	 * False until a temp file has been assigned, so this check never creates one.
	 */
	public boolean exists() {
		if(tmpTransLogFile==null) return false;
		File transFile = getTransLogFile();
		return transFile.exists();
	}
	public BufferedReader getReader() {	
		File transFile = getTransLogFile();
		if(!transFile.exists()) return null;
		// Pending writes are flushed so the reader sees every line written so far.
		if(writer!=null) writer.flush();
		BufferedReader in;
		try {
			in = new BufferedReader(new FileReader(transFile));
			return in;
		} catch(IOException e) {
			return null;
		}		
	}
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
	 * The first write opens the file from its start, replacing any content; later writes go
	 * through the same writer until close.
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
	 * Deletes the file and forgets it, so the next write starts a fresh temp file.
	 */
	public void clear() {
		close();
		if(exists()) {
			File file  = getTransLogFile();
			try { 
				file.delete();				
			} catch(Exception e) {}
		}
		tmpTransLogFile=null;
	}
}
