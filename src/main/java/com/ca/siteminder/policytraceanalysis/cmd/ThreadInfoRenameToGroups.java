/*
 * Sorts split thread files into subdirectories using groups defined in properties. Only when
 * thread splitting is on and SplitThreads_SplitToSubDir is true, init scans every property name
 * for SplitThreads_<Dir...>_SaveDir. It then builds each group from its SaveDir and MatchPattern
 * settings and adds a fixed fallback group. ThreadInfo calls identifyThread on its early lines to
 * pick a group, and calls getUnknownDirGroup on close when none matched. When grouping is disabled
 * the group list stays empty and the unknown group stays null.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// if property enabled will split threads into dir groups
public class ThreadInfoRenameToGroups extends SmTraceMainChild_Abstract
{
	public ThreadInfoRenameToGroups(GroupTraceItem parent){
		setParentItem(parent);
		init();
	}
	
	RuntimeProperties getProperties(){
		return getSmTraceMain().getTraceItemProperties();
	}
	
	boolean enabled = false;
	
	boolean isEnabled() {
		return enabled;
	}
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}	
	
	
	public void init(){
		if (ThreadInfo.isSplitThreadsIntoFiles()){
			// Read only while splitting is on; otherwise enabled stays false and no groups are
			// built.
			enabled = getProperties().getPropertyAsBoolean("SplitThreads_SplitToSubDir", false);
			// if enabled, read the properties info
			if (isEnabled())
				buildDirGroups();
		}
	}
	
	/**
	 * find is used and group 1 is greedy, so "SplitThreads_DirWeb_SaveDir" yields the group tag
	 * "DirWeb", whose other settings are read under "SplitThreads_DirWeb_".
	 */
	Pattern splitDirPattern = Pattern.compile("SplitThreads_(Dir.*)_SaveDir");
	
	ArrayList<ThreadInfoSplitDirGroup> dirGroupList = new ArrayList<ThreadInfoSplitDirGroup>();
	ArrayList<ThreadInfoSplitDirGroup> getDirGroupList(){
		return dirGroupList;
	}

	public void buildDirGroups(){
		dirGroupList = new ArrayList<ThreadInfoSplitDirGroup>();
		
		// Groups are added in the iteration order of stringPropertyNames, a Set. That order
		// decides which group wins when a line matches more than one.
		for (String key : getProperties().getProperties().stringPropertyNames()) {
			Matcher matcher = splitDirPattern .matcher(key); 
			if (matcher.find()){
				String dirGroupName =  matcher.group(1);
				ThreadInfoSplitDirGroup dirGroup = buildGroup(dirGroupName);
				if (dirGroup != null)
					dirGroupList.add(dirGroup);
			}
		}
		
		// we will always build an unknown/miscellaneous group, we will save unknown into this dir
		unknownDirGroup = new ThreadInfoSplitDirGroup("unknown");
		unknownDirGroup.setSubDirName("threads-misc-unclassified");
	}

	ThreadInfoSplitDirGroup unknownDirGroup = null;
	ThreadInfoSplitDirGroup getUnknownDirGroup(){
		return unknownDirGroup;
	}
	
	/**
	 * Returns null for a group without a SaveDir, so buildDirGroups skips it.
	 */
	ThreadInfoSplitDirGroup buildGroup(String dirGroupName){
		ThreadInfoSplitDirGroup newGroup = new ThreadInfoSplitDirGroup(dirGroupName);
		newGroup.read();
		if (!newGroup.isValid())
			return null;
		return newGroup;
	}
	
	/**
	 * Returns the first group with any matching pattern, or null so the caller can try again with
	 * later lines.
	 */
	ThreadInfoSplitDirGroup identifyThread(SmTraceLine traceLine){
		for (ThreadInfoSplitDirGroup dirGroup : dirGroupList){
			if (dirGroup.matchLine(traceLine)){
				return dirGroup;
			}
		}
		return null;
	}
	
	
	ArrayList<ThreadInfoSplitDirGroup> splitDirList = new ArrayList<ThreadInfoSplitDirGroup>();
	
	/**
	 * Inner class, so read reaches the outer getProperties.
	 */
	class ThreadInfoSplitDirGroup{
		ThreadInfoSplitDirGroup(String tagName){
			this.tagName = tagName;
		}
		
		String tagName;
	    String subDirName; 
	    ArrayList<SmLineMatcher> matchPatterns = null;

	    String buildKey(String key){
	    	return "SplitThreads_" + tagName + "_" + key;
	    }
	    
	    boolean isValid(){
	    	if ( subDirName == null)
	    		return false;
	    	return true;
	    }
	    
		/**
		 * A missing SaveDir only prints a notice here. The match patterns are still read, but
		 * isValid then rejects the group.
		 */
		void read(){
			String key = buildKey("SaveDir"); 
			this.subDirName = getProperties().getProperty(key, null);
			if (subDirName == null){
				System.out.println("Ignoring thread save group " + tagName + " as unable to find save dirname with key : " + key);
			}

			matchPatterns = SmLineMatcher.readPatternList(getProperties(), buildKey("MatchPattern"));
		}
		
		public String getTagName() {
			return tagName;
		}		
		public void setTagName(String tagName) {
			this.tagName = tagName;
		}
		
		public String getSubDirName() {
			return subDirName;
		}		
		public void setSubDirName(String subDirName) {
			this.subDirName = subDirName;
		}
		
		public ArrayList<SmLineMatcher> getMatchPatterns() {
			return matchPatterns;
		}		
		public void setMatchPatterns(ArrayList<SmLineMatcher> matchPatterns) {
			this.matchPatterns = matchPatterns;
		}
		
		/**
		 * Any single matching pattern is enough.
		 */
		boolean matchLine(SmTraceLine traceLine){
			for (SmLineMatcher matcher : getMatchPatterns()){
				if (matcher.find(traceLine))
					return true;
			}			
			return false;
		}

	}

}
