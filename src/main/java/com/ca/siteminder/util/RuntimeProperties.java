/*
 * Holds string key/value settings, loaded from property files or set in code, and hands them out
 * through typed getters. Each getter without a default throws a RuntimeException when the key is
 * absent or its value cannot be parsed, while each getter taking a default falls back to it. The
 * setters write into the same backing Properties object that getProperties returns, so changes
 * made through either path are seen by both.
 */
package com.ca.siteminder.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class RuntimeProperties
{
	/**
	 * Backing store for every getter and setter; setProperties swaps in the caller's object
	 * instead of copying it.
	 */
	Properties runParameters = new Properties();
	String propertyFileName = "";

	public void load()
	{
		load(propertyFileName);
	}
	@Override
    public RuntimeProperties clone()
	{
		// Copies each key reported by stringPropertyNames into a fresh instance, so non-string
		// entries are left out and the file-name field keeps its initial value.
		RuntimeProperties cloneSet = new RuntimeProperties();
		Set<String> propNames = runParameters.stringPropertyNames();
		for (String name : propNames)
		{
			String value = runParameters.getProperty(name);
			cloneSet.getProperties().put(name, value);
		}
		return cloneSet;
	}
	public void dumpProperties()
	{
		Set<String> propNames = runParameters.stringPropertyNames();
		for (String name : propNames)
		{
			String value = runParameters.getProperty(name);
			System.out.println(name + "=" + value);
		}		
	}
	public void load(String propertyFileName)
	{
		File loadFile = new File(propertyFileName);
		load(loadFile);
	}
	public void load(File file)
	{	
		// A missing file raises an unchecked exception instead of loading nothing.
		if (!file.exists())
		{
			throw new RuntimeException("Missing required property file : " + file.getPath());
		}

		try (FileInputStream input = new FileInputStream(file))
		{
			// Properties.load merges into the current entries: keys in the file overwrite existing
			// ones and other keys stay, so loading several files layers them, with later files
			// winning.
			runParameters.load(input);
		}
		catch (Exception e) {throw new RuntimeException(e); } 
	}
	public Properties getProperties()
	{
	    return runParameters;
	}    
	public String getProperty(String key)
	{
		// Delegating with a null default means a null result can only mean the key is absent.
		String value = getProperty(key, null);
		if (value == null)
		    throw new RuntimeException("Missing required property '" + key  + "' from " + propertyFileName);	    
	    return value;
	}
	public String getProperty(String key, String defaultValue)
	{
	    String value = runParameters.getProperty(key);
	    if (value == null)
			value = defaultValue;
	    return value;
	}
	public List<String> getPropertyAsStringList(String key)
	{
	    List<String> value = getPropertyAsStringList(key, null);
	    if (value == null)
	        throw new RuntimeException("Missing required property '" + key  + "' from " + propertyFileName);	    
	    return value;
	}
	public List<String> getPropertyAsStringList(String key, String defaultValue)
	{
	    String value = runParameters.getProperty(key, null);
	    if (value == null)
	        value = defaultValue;
	    // Null comes back only when the key is absent and no default was given; the one-argument
	    // overload turns that into an exception.
	    if (value == null)
	        return null;
	    List<String> valueList = new ArrayList<String>();
	    // A value of only whitespace gives an empty list rather than null; otherwise it is split
	    // on runs of whitespace, so "a  b\tc" gives [a, b, c].
	    if (value.trim().length() != 0)
	        valueList.addAll(Arrays.asList(value.split("\\s+")));
		return valueList;
	}
	/**
	 * Collects the value of baseKey itself, then baseKey_1, baseKey_2 and so on up to the first
	 * missing index. With keys host, host_1 and host_3 it returns the values of host and host_1,
	 * and host_3 is never reached. A missing baseKey does not stop the scan of the numbered keys.
	 */
	public ArrayList<String> getPropertiesList (String baseKey, String defaultValue)
	{
	    ArrayList<String> list = new ArrayList<String>();
	    String str = getProperty(baseKey, null);
	    if (str != null)
	        list.add(str);   
	    
	    int idx = 0;
	    while (true)
	    {
	        idx++;
	        String incKey = (baseKey + "_" + Integer.toString(idx));
	        str = getProperty(incKey, null);
	        if (str == null)
	            break;
	        list.add(str);
	    }
	    
	    // The default is used only when no key matched, as a one-element list, or null when the
	    // default is null.
	    if (list.size() == 0)
	    {
	        if (defaultValue == null)
	            return null;
	        list.add(defaultValue);
	    }
	    return list;
	}
	public ArrayList<String> getPropertiesList (String baseKey)
	{
	    ArrayList<String> result = getPropertiesList (baseKey, null);
	    // Turns the no-match null into an empty list.
	    if (result == null)
	        result = new ArrayList<String>();
	    return result;
	}
    public double getPropertyAsDouble(String key)
	{
		double value = -1;
		String valueString = getProperty(key);
		try
		{
			// Double.parseDouble ignores surrounding whitespace itself, so no trim is needed here.
			value = Double.parseDouble(valueString);
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException("Unable to parse number from " + valueString + " for key " + key + " in " + propertyFileName);
		}
		return value;
	}
	public double getPropertyAsDouble(String key, double defaultValue)
	{
		double value = defaultValue;
		String valueString = getProperty(key, null);
		if (valueString != null)
		{
			try
			{
				value = Double.parseDouble(valueString);
			}
			catch (NumberFormatException e)
			{
				value = defaultValue;
			}
		}
		return value;
	}
    public int getPropertyAsInt(String key)
	{
		int value = -1;
		// Trimmed because Integer.parseInt rejects surrounding whitespace; " 42 " parses as 42
		// here.
		String valueString = getProperty(key).trim();
		try
		{
			value = Integer.parseInt(valueString);
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException("Unable to parse number from " + valueString + " for key " + key + " in " + propertyFileName);
		}
		return value;
	}
	public int getPropertyAsInt(String key, int defaultValue)
	{
		int value = defaultValue;
		String valueString = getProperty(key, null);
		if (valueString != null)
		{
			try
			{
				// No trim in this overload, so " 42 " falls back to the default.
				value = Integer.parseInt(valueString);
			}
			catch (NumberFormatException e)
			{
				value = defaultValue;
			}
		}
		return value;
	}
    public long getPropertyAsLong(String key)
	{
		long value = -1;
		String valueString = getProperty(key);
		try
		{
			// The untrimmed value goes to Long.parseLong, so surrounding whitespace makes this
			// throw.
			value = Long.parseLong(valueString);			
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException("Unable to parse number from " + valueString + " for key " + key + " in " + propertyFileName);
		}
		return value;
	}
	public long getPropertyAsLong(String key, long defaultValue)
	{
		long value = defaultValue;
		String valueString = getProperty(key, null);
		if (valueString != null)
		{
			try
			{
				value = Long.parseLong(valueString);
			}
			catch (NumberFormatException e)
			{
				value = defaultValue;
			}
		}
		return value;
	}
    public boolean getPropertyAsBoolean(String key, boolean defaultValue)
	{
		boolean value = defaultValue;
		String valueString = getProperty(key, null);
		if (valueString != null)
		{
			// Only the first letter counts, case-insensitively: "TRUE" or "t" give true, "False"
			// or "f" give false, and anything else, including an empty value, keeps the default.
			if (valueString.toLowerCase().startsWith("t"))
				value = true;
			else if (valueString.toLowerCase().startsWith("f"))
				value = false;
		}
		return value;
	}    
   public void setProperties(Properties properties)
   {
      runParameters = properties;
   }
    /**
     * Adds or Updates a property
     */
	public void setProperty(String name, String value) 
	{
        // A null value removes the key, since Properties does not accept null values.
        if (value == null)
            getProperties().remove(name);
        else
            getProperties().setProperty(name, value);
	}
	/**
	 * Stored as text, for example "true", "42" or "1.5", so the typed getters can read it back.
	 */
	public void setProperty(String name, boolean value)
	{
		setProperty(name, Boolean.toString(value));
	}
    public void setProperty(String name, int value)
    {
        setProperty(name, Integer.toString(value));
    }
    public void setProperty(String name, long value)
    {
        setProperty(name, Long.toString(value));
	}
	public void setProperty(String name, double value)
	{
		setProperty(name, Double.toString(value));
	}
}
