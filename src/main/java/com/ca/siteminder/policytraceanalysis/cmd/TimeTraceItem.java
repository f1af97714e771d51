/*
 * A trace item that configures itself from runtime properties through read.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

public interface TimeTraceItem extends TraceItem
{
	void read(RuntimeProperties runtimeProperties);
}
