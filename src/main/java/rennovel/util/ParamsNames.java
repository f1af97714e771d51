/*
 * Defines the known command-line options, each with a one-letter form, a word form and a help
 * text, and turns one option string into a ParamValue. Lookup builds three static maps on first
 * use. It then tries, in order, the word form with a colon, the bare word form, and the letter
 * form with its value attached directly. A form given no value gets the string "true".
 */
package rennovel.util;

import java.util.HashMap;

public enum ParamsNames {

	TimeStep("s","step","graph timestep (ms) - default 1000ms"),
	CutoffTime("c","cutoff","Extract Transactions over this time (ms) - default 10min"),
	RunDir("d","dir","Directory to run extract in - default currentdir"),
	SplitThreads("s","split","split threads into each input file"),
	RunInSilentMode("S","silent","run in silent mode - default false"),
	RunTraceMemory("t","trace","print memory usage - default true");
	
	
	
	String letterName;
	String wordName;
	String desc;
	
	static HashMap<String,ParamsNames> letterLookup = null;
	static HashMap<String,ParamsNames> wordLookup = null;	
	static HashMap<String,ParamsNames> wordOnlyLookup = null;
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
	
	/**
	 * @return the full description with usage
	 */
	public String getFullDesc() {
		// For CutoffTime this gives "-c<value> -cutoff:<value> ", then two tabs and the help text.
		return "-"+letterName+ "<value> " + "-" + wordName + ":<value> " + "\t\t" + desc;
	}	
	
	ParamsNames(String letterName,String wordName,String desc) {
		this.letterName = letterName;
		this.wordName = wordName;
		this.desc = desc;
	}
	
	public void addToList() {
		// TimeStep and SplitThreads share the letter "s". values() runs in declaration order, so
		// "-s" always means TimeStep, and SplitThreads can be reached only through "-split".
		if (!letterLookup.containsKey("-"+letterName)) {
			letterLookup.put("-"+letterName,this);
		}
		wordLookup.put("-"+wordName+":",this);
		wordOnlyLookup.put("-"+wordName,this);
	}
	
	public static void buildLookup() {
		// The maps are filled only once; later calls return at once.
		if (letterLookup==null) {
			letterLookup = new HashMap<String,ParamsNames>();
			wordLookup = new HashMap<String,ParamsNames>();
			wordOnlyLookup = new HashMap<String,ParamsNames>();
			for (ParamsNames name : ParamsNames.values()) {
				name.addToList();
			}
		}
		else {
			return;
		}
	}
	
	public static ParamValue Lookup(String option) {
		
		buildLookup();
		
		ParamValue paramValue = null;
		
		// first check and look for words 
		int idx = option.indexOf(":");
		if (idx != -1) {
			// The key keeps its colon so it matches wordLookup entries: "-step:500" gives key
			// "-step:" and value "500", which map to TimeStep.
			String key = option.substring(0,idx+1);
			String value = "true";
			if (option.length() > idx) {
				value = option.substring(idx+1);
			}
			
			ParamsNames paramName = wordLookup.get(key);
			if (paramName!=null) {
				paramValue = new ParamValue(paramName,key,value);
			}
		}
		// see if option name requires no parameter
		if (paramValue == null) {
			// For example, "-silent" matches RunInSilentMode with the value "true".
			String key = option;
			ParamsNames paramName = wordOnlyLookup.get(key);
			if (paramName!=null) {
				paramValue = new ParamValue(paramName,key,"true");
			}			
		}		
		// now check for shortcuts
		if (paramValue == null) {

			String key = null;
			String value = "true";
			// The letter form takes the first two characters as key and the rest as value. So
			// "-c600000" gives CutoffTime with "600000", and "-S" alone gives RunInSilentMode with
			// "true". A one-character option leaves key null, which matches nothing.
			if (option.length() >= 2) {
				key = option.substring(0,2);
			}
			if (option.length() > 2) {
				value = option.substring(2);
			}
			
			ParamsNames paramName = letterLookup.get(key);
			if (paramName!=null) {
				paramValue = new ParamValue(paramName,key,value);
			}
		}
		// Null when no form matched; extractParams turns that into an exception.
		return paramValue;
	}
	
}
