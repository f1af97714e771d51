/*
 * Base for named trace items that read their settings from runtime properties, with keys of the
 * form <type>_<name>_<attr>.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

public abstract class TraceItem_Abstract extends SmTraceMainChild_Abstract {
	public TraceItem_Abstract() {}

	String itemName = "";
	public String getItemName() {
		return itemName;
	}
	String desc=null;
	public String getDesc() {
		return desc;
	}
	String longDesc=null;
	public String getLongDesc() {
		return longDesc;
	}
	
	abstract String getItemType();
		
	/**
	 * E.g. with item type PID and name 1234, buildKey("Desc") gives "PID_1234_Desc".
	 */
	String buildKey(String attr) {
		String prefix = getItemType();		
		return buildKey(prefix,getItemName(),attr);		
	}
	
	String buildGlobalKey(String attr) {
		// eg. Global_Trx_ReportEnabled
		return buildKey("Global",attr,"ReportEnabled");		
	}
	
	public static String buildKey(String itemType, String itemName, String attr) {
		// eg. PID_<pidId>_ReportEnabled
		String key = String.format("%s_%s_%s",itemType,itemName,attr);
		return key;
	}
	
	/**
	 * E.g. buildDefaultKey("Desc") gives "Default_Desc".
	 */
	String buildDefaultKey(String attr) {
		String key = String.format("%s_%s","Default",attr);
		return key;
	}	
	
	/**
	 * Needs setSmTraceMain to have been called; the length comes from the main trace's data.
	 */
	public long getTimeTickLength() {
		return getSmTraceMain().getTraceData().getTimeStepTime();
	}
	
	/**
	 * desc stays null when its property is missing, while longDesc falls back to an empty string.
	 */
	public void read(RuntimeProperties runtimeProperties) {
		// PID_<pidId>_Desc=SiteMinder Main Process
		desc = runtimeProperties.getProperty(buildKey("Desc"));
		longDesc = runtimeProperties.getProperty(buildKey("LongDesc"),"");
	}	
}
