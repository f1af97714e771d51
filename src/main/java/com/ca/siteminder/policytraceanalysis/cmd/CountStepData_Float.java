/*
 * Holds one time tick's aggregated numeric sample: the tick's date plus current, maximum, minimum
 * and average values, with toString printing the four numbers.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.Serializable;
import java.util.Date;

class CountStepData_Float implements Serializable
{
	Date timeTickLabel;
	double floatValue;
	double maxValue;
	double minValue;
	double avValue;
	
	public String toString()
	{
		String desc = "[";
		desc += "val:"+floatValue;
		desc += ", max:"+maxValue;
		desc += ", min:"+minValue;
		desc += ", av:"+avValue;
		desc += "]";
		return desc;
	}
	
}
