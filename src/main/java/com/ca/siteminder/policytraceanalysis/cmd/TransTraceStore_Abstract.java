/*
 * Shared store logic: copying from another store, and writing a parsed line as its raw text.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.IOException;

abstract class TransTraceStore_Abstract implements TransTraceStore {
	/**
	 * Copies each line of the other store into this one; a null store or reader copies nothing.
	 */
	public void initFrom(TransTraceStore other) {
		try {
			if(other==null) return;
			BufferedReader in = other.getReader();
			if(in==null) return;
			String line;
			try {
				while(true) {
					line=in.readLine();
					if(line==null) break;
					writeTransLog(line);
				}
			} finally {
				in.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
			// Read failures are rethrown unchecked; the reader is closed either way.
			throw new RuntimeException(e);
		}
	}
	public void writeTransLog(SmTraceLine msg) {
		writeTransLog(msg.getRawDataLine());
	}
}
