/*
 * Builds the timing trace item named by itemName, choosing the class from its TransItem SubType
 * property, which defaults to "default". The value is lowercased and compared by prefix, so
 * "ExecuteTime2" selects TimeTraceItem_ExecuteTime and "enqueueXYZ" selects
 * TimeTraceItem_TotalTrans. An unmatched value throws IllegalArgumentException. Parent and
 * SmTraceMain are set before read, so read can use them.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

class TimeTraceItemFactory
{
	TimeTraceItem buildTraceItem(String itemName, GroupTraceItem parent, RuntimeProperties properties){
		TimeTraceItem timeTraceItem = null;

		// check the subtype of this trace item
		String key = TraceItem_Abstract.buildKey("TransItem", itemName, "SubType");
		String subType = properties.getProperty(key, "default");
		
		subType = subType.toLowerCase();
		if (subType.startsWith("default"))
			timeTraceItem = new TimeTraceItem_Basic(itemName);
		else if (subType.startsWith("executetime"))
			timeTraceItem = new TimeTraceItem_ExecuteTime(itemName);
		else if (subType.startsWith("enqueue"))
			timeTraceItem = new TimeTraceItem_TotalTrans(itemName);
		else if (subType.startsWith("transid"))
			timeTraceItem = new TimeTraceItem_TransViaTransId(itemName);
		else if (subType.startsWith("threadstate"))
			timeTraceItem = new TimeTraceItem_ThreadState(itemName);
		else
			throw new IllegalArgumentException("Unrecognised subtype '" + subType + "' for property " + key);
		
		timeTraceItem.setParentItem(parent);
		timeTraceItem.setSmTraceMain(parent.getSmTraceMain());
		timeTraceItem.read(properties);
		return timeTraceItem;
	}
	
}
