/*
 * Holds a transaction's raw trace lines so they can be written, read back, copied from another
 * store and cleared.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;

interface TransTraceStore {
	public void initFrom(TransTraceStore store);
	public boolean exists();
	public BufferedReader getReader();
	public void writeTransLog(SmTraceLine msg);
	public void writeTransLog(String msg);
	public void close();
	public void clear();
}
