/*
 * Builds line filters for trace lines from runtime properties and tests lines against them. A bare
 * key supplies a pattern for the field "Message", and each key of the form key_FIELD supplies a
 * pattern for FIELD. An optional trailing _N suffix lets one field carry several patterns, and a
 * _NOT suffix inverts a pattern. A line passes a matcher only when every field pattern passes, and
 * readPatternList gathers the matchers for key, key_1, key_2 and so on.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmLineMatcher {
	ArrayList<SmFieldMatcher> matchList = new ArrayList<SmFieldMatcher>();	
	
	public static ArrayList<SmLineMatcher> readPatternList(RuntimeProperties runtimeProperties, String baseKey) {

		ArrayList<SmLineMatcher> list = new ArrayList<SmLineMatcher>();

		SmLineMatcher lineMatcher = readFromProperties(runtimeProperties, baseKey);
		if (lineMatcher != null) {
			list.add(lineMatcher);
		}
		
		// Numbering stops at the first index with no properties, so if key_1 and key_3 exist but
		// key_2 does not, key_3 is never read.
		int idx = 0;

		while (true) {
			
			idx++;
			String incKey = baseKey + "_" + Integer.toString(idx);
			lineMatcher = readFromProperties(runtimeProperties, incKey);
			if (lineMatcher == null) {
				break;
			}
			
			list.add(lineMatcher);
		}
		
		return list;
	}
	
	public static SmLineMatcher readFromProperties(RuntimeProperties runtimeProperties, String baseKey) {

		SmLineMatcher lineMatcher = null;
		String baseKeyPlusFieldPrefix = baseKey + "_";
		String key;
		String value;

		ArrayList<String> matchAnd = new ArrayList<String>();
		String matchField = runtimeProperties.getProperty(baseKey, null);

		Set<String> keys = runtimeProperties.getProperties().stringPropertyNames();
		for (String name : keys) {
			key = null;
			value = null;
			boolean result = true;
			
			// The key is used as a regular expression here.
			if (name.matches(baseKey)) {
				key = "Message";
				value = runtimeProperties.getProperty(baseKey, null);
			} else if (name.startsWith(baseKeyPlusFieldPrefix)) {
				key = name.replace(baseKeyPlusFieldPrefix, "");
				
				// Multiple Sub msg
				if (key.matches("^\\d+") || key.matches("^\\d+_.*")) {
					continue;
				}
				
				// The number suffix is stripped before _NOT, so the order of suffixes matters:
				// Resource_NOT_2 becomes Resource with result false, but Resource_2_NOT becomes
				// the field Resource_2.
				Pattern pattern = Pattern.compile("(_\\d+$)");
				Matcher match = pattern.matcher(key);
				if (match.find()) {
					key = key.replace(match.group(1), "");
				}
				
				pattern = Pattern.compile("(_NOT$)");
				match = pattern.matcher(key);
				if (match.find()) {
					key = key.replace(match.group(1), "");
					result = false;
				}
				
				value = runtimeProperties.getProperty(name, null);
			}
			
			if (key != null && value != null) {
				if (lineMatcher == null) {
					lineMatcher = new SmLineMatcher();
				}
				lineMatcher.addFieldMatch(key, value, result);
			}
		} 
		// This is null when no property matched, which is how readPatternList knows to stop.
		return lineMatcher;
	}
	
	void addFieldMatch(String fieldName, String patternStr) {
		SmFieldMatcher fieldMatch = new SmFieldMatcher(fieldName, patternStr);
		matchList.add(fieldMatch);
	}
	
	void addFieldMatch(String fieldName, String patternStr, boolean result) {
		SmFieldMatcher fieldMatch = new SmFieldMatcher(fieldName, patternStr, result);
		matchList.add(fieldMatch);
	}
	
	class SmFieldMatcher {
		String fieldName;
		Pattern pattern;
		boolean result = true;
		
		public SmFieldMatcher(String fieldName, String patternStr) {
			this.fieldName = fieldName;
			pattern = Pattern.compile(patternStr);
		}
		
		public SmFieldMatcher(String fieldName, String patternStr, boolean result) {
			this.fieldName = fieldName;
			pattern = Pattern.compile(patternStr);
			this.result = result;
		}
		
		/**
		 * A missing field counts as no match, so a negated pattern passes on a line that lacks the
		 * field.
		 */
		public boolean find(SmTraceLine line) {
			String value = line.getValue(fieldName);
			if (value != null) {
				if (pattern.matcher(value).find())
					return result;
			}
 
			return !result;
		}
		
		public boolean find(String line) {
			String value = line;
			if (value != null) {
				if (pattern.matcher(value).find())
					return result;
			}
 
			return !result;
		}
		
		public String toString() {
			return fieldName + ":" + pattern.toString();
		}
	}
	
	/**
	 * All field patterns must pass, so an empty matcher accepts every line.
	 */
	public boolean find(SmTraceLine line) {
		for (SmFieldMatcher matcher : matchList) {
			if (!matcher.find(line)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each pattern is tested against the whole raw line, and its field name is not used.
	 */
	public boolean find(String line) {
		for (SmFieldMatcher matcher : matchList) {
			if (!matcher.find(line)) {
				return false;
			}
		}
		return true;
	}	
	
	public String toString() {
		String value = "[";
		for (SmFieldMatcher matcher : matchList) {
			if (value.length() > 1) {
				value += ", ";
			}
			value += matcher.toString();
		}
		value += "]";
		return value;
	}
}
