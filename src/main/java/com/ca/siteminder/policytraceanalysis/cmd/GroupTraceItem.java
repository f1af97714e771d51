/*
 * Contract for a trace item that groups child items: it gives a group tag id, per-series lookups
 * for count, transaction-time and source-file-line calculators and nested items, and the nested
 * items with their keys.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.util.Collection;
import java.util.Set;

public interface GroupTraceItem extends TraceItem
{
	public String getGroupTagId();
	public CountCalculator getCounter(String seriesName);
	public AvTransTimeCalculator getTransCalculator(String seriesName);
	public SrcFileLineTimeCalculator getSrcFileLineCalculator(String seriesName);
	public NestedTraceItem getNestedTraceItem(String seriesName);
	public Collection<NestedTraceItem> getNestedTraceItemList();
	public Set<String> getNestedTraceItemKeys();
}
