/*
 * Holds command-line options parsed from arguments that start with "-" and returns them by
 * ParamsNames key, either as strings or converted to int, double or boolean. extractParams must
 * run first. It resolves each dash argument through ParamsNames.Lookup, stores the result under
 * its enum constant, and removes the dash arguments from the caller's list so that only plain
 * arguments remain. Getters without a default throw a RuntimeException when the key is absent,
 * while getters with a default return that default instead.
 */
package rennovel.util;

import java.util.ArrayList;
import java.util.HashMap;

public class ParamMap {
	// store params 
	HashMap<ParamsNames,ParamValue> paramLookup = new HashMap<ParamsNames,ParamValue>();
	
	// return a parameter as a string
	public String getParam(ParamsNames paramName) {
		ParamValue paramValue = paramLookup.get(paramName);
		if (paramValue == null) {
			throw new RuntimeException("Required parameter " +paramName +  " not found");
		}			
		return paramValue.getValue();
	}	
	
	// return a parameter as an int
	public int getParamAsInt(ParamsNames paramName) {
		ParamValue paramValue = paramLookup.get(paramName);
		if (paramValue == null) {
			throw new RuntimeException("Required parameter " +paramName +  " not found");
		}			
		// Presence was checked above, so the -1 default is never returned; a value that is not an
		// integer still throws from the parsing overload.
		return getParamAsInt(paramName, -1);
	}	
	
	
	public boolean getParamAsBoolean(ParamsNames paramName) {
		ParamValue paramValue = paramLookup.get(paramName);
		if (paramValue == null) {
			throw new RuntimeException("Required parameter " +paramName +  " not found");
		}			
		// Presence was checked above, so the false default is never used; the result comes from
		// the value's first letter.
		return getParamAsBoolean(paramName, false);
	}		
	
	
	public double getParamAsDouble(ParamsNames paramName) {
		ParamValue paramValue = paramLookup.get(paramName);
		if (paramValue == null) {
			throw new RuntimeException("Required parameter " +paramName +  " not found");
		}			
		return getParamAsDouble(paramName, -1);
	}		
	
	
	// return a parameter as a string
	public String getParam(ParamsNames paramName,String defaultValue) {
		ParamValue paramValue = paramLookup.get(paramName);
		if (paramValue != null) {
			return paramValue.getValue();
		}
		return defaultValue;
	}	
	
	
	// return a parameter as an int
	public int getParamAsInt(ParamsNames paramName,int defaultValue) {
		ParamValue paramValue = paramLookup.get(paramName);
		if (paramValue != null) {
			String value = paramValue.getValue();
			try {
				// A bare "-c" stores the value "true", so this parse fails with the message
				// "Unable to parse number -ctrue", because key and value are joined with no
				// separator.
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new RuntimeException("Unable to parse number "+paramValue.getKey() + value);
			}
		}
		return defaultValue;
	}	
	
	
	// return a parameter as a double
	public double getParamAsDouble(ParamsNames paramName,double defaultValue) {
		ParamValue paramValue = paramLookup.get(paramName);
		if (paramValue != null) {
			String value = paramValue.getValue();
			try {
				return Double.parseDouble(value);
			} catch (NumberFormatException e) {
				throw new RuntimeException("Unable to parse number "+paramValue.getKey() + value);
			}
		}
		return defaultValue;
	}	
	
	// return a parameter as a boolean
	public boolean getParamAsBoolean(ParamsNames paramName,boolean defaultValue) {
		ParamValue paramValue = paramLookup.get(paramName);
		if (paramValue != null) {
			// Any other value, such as "false", "yes" or an empty string, gives false; a bare flag
			// stores "true" and so reads as true.
			String value = paramValue.getValue();
			// accept TRUE or T
			if (value.startsWith("t") || value.startsWith("T")) {
				return true;
			}
			else {
				return false;
			}
		}		
		return defaultValue;
	}			
	
	// extract preamble params from list 
	public void extractParams(ArrayList<String> args) {
		ArrayList<String> params = new ArrayList<String>();
		// Only arguments that start with "-" are options; the rest stay in the caller's list.
		for (String arg : args) {
			if (arg.startsWith("-")) {
				params.add(arg);
			}
		}	
		// now process them and excpetion if they are unknown 
		for (String option : params) {
			// Options are stored one by one. If a later option is unknown, the exception leaves
			// the earlier options already in the map and the caller's list unchanged.
			ParamValue value = ParamsNames.Lookup(option);
			if (value==null) {
				String msg = "Unable to parse option : " + option;
				throw new RuntimeException(msg);
			}
			// A repeated option overwrites the earlier entry, so the last occurrence wins.
			paramLookup.put(value.getParamName(),value);
		}	
		// and remove them
		args.removeAll(params);				
	}
	
	
	
	
}
