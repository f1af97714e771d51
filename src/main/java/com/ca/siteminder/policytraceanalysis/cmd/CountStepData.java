/*
 * Serializable record of one integer counter tick: the tick label, value, max, min and average,
 * with a bracketed text form.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.Serializable;
import java.util.Date;

/*
 * Need to read and write these to Disk
 */
class CountStepData implements Serializable {
		Date timeTickLabel;
 
		long value;
		long maxValue;
		long minValue;
		double avValue;
		
		public String toString() {
			String desc = "[";
			desc = desc + "val:" + value;
			desc = desc + ", max:" + maxValue;
			desc = desc + ", min:" + minValue;
			desc = desc + ", av:" + avValue;
			desc = desc + "]";
			return desc;
		}
	}
