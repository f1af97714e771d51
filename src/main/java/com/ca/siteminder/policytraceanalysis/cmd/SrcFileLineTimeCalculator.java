/*
 * Adds up the time between consecutive trace lines for each pair of source-file state tags, then
 * reports the totals as a horizontal bar chart and a table through ReportWriter. Callers pass each
 * pair of lines to addEntry(lastLine, line). The pair's tag "start - dest" selects a
 * SrcFileLineEntry, which counts calls, zero-millisecond calls, total, minimum and maximum time.
 * read loads the description, row limits and sort method from RuntimeProperties and should run
 * before any report call. getSortedList sorts once and caches the result, so keys first seen after
 * that call are missing from later graphs and tables.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.chart.SMHorizBarChart;
import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;
import com.lowagie.text.Font;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public  class SrcFileLineTimeCalculator extends SmTraceMainChild_Abstract{

	 /**
	  * Used to build every property key and section title, so renaming changes which properties
	  * are read.
	  */
	 String name;
	 /**
	  * Stays null until the first getSortedList call; after that it is returned as is.
	  */
	 ArrayList<SrcFileLineEntry> sortedList =null;
	 public static String DISABLED_Message = "Report Option not selected : to see this table you will also need [PreciseTime] [SrcFile] and [Function] attributes in the trace log";
	 public static String NODATA_Message = "No Data : to see this table you will need [PreciseTime] [SrcFile] and [Function] attributes in the trace log";
	 
	 /**
	  * Maps each transition tag to its accumulator; keys are added only by the addEntry overloads.
	  */
	 HashMap<String, SrcFileLineEntry> srcLookup = new HashMap<String,SrcFileLineEntry>();

  	 public SrcFileLineTimeCalculator(String name)
	 {
		 this.name = name;
	 }
	 String longDesc = "";
	 /**
	  * For example, with name "Auth" and attr "LongDesc" this returns "TransItem_Auth_LongDesc".
	  */
	 String buildKey(String attr)
 	 {
 		 
 		 String prefix="TransItem";
 		 String key=String.format("%s_%s_%s",prefix,getName(),attr);
 		 return key; 		 
 	 }
	 int maxLinesForGraph=25;
	 int maxLinesForTable = 20;
	 
	  public void read(RuntimeProperties runtimeProperties)
	 {
		 this.longDesc =runtimeProperties.getProperty(buildKey("LongDesc"), "");
		 // The defaults here are used when the property is absent; maxLinesForTable falls back to
		 // 25, not to the field's initial 20.
		 maxLinesForGraph =  runtimeProperties.getPropertyAsInt(buildChartKey("MaxLinesForGraph"), 25);
		 maxLinesForTable =  runtimeProperties.getPropertyAsInt(buildChartKey("MaxLinesForTable"), 25);
		 
		 String method = runtimeProperties.getProperty(buildChartKey("ReportSortMethod"), "TotalTime");
		 // valueOf matches case-sensitively, so "numcalls" fails, prints the accepted names and
		 // falls back to TotalTime.
		 try{
			 this.reportSortMethod = ReportSortMethod.valueOf(method);
		 }
		 catch(Exception ex)
		 {
			 String msg= new StringBuilder().append("Unable to parse :").append(method).append(" expecting one of [").append(Arrays.toString(ReportSortMethod.values())).append("]").toString();
			 System.out.println(msg);
			 this.reportSortMethod = ReportSortMethod.TotalTime;
		 }
	 }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Add to total transition time from lastLine to line.
	 * If we are not using state transitions then only consider time spent in lastLine.
	 */
	public void addEntry( SmTraceLine lastLine,SmTraceLine line)
	{
		long currentTime = line.getTimestamp().getTime();
		long prevTime =  lastLine.getTimestamp().getTime();
		// The interval is charged to the transition that starts at lastLine, so lines must arrive
		// in trace order for the deltas to mean elapsed time.
		long deltaTime = currentTime-prevTime;
		boolean useBoth = true;
    	String startSrcFileLine = lastLine.getSrcFileStateTag();
    	// If the earlier line has no state tag, the interval is dropped and nothing is recorded.
    	if (startSrcFileLine ==null)
    	{
    		return;
    	}
    	
		if (!useBoth)
		{
		  	addEntry(startSrcFileLine,lastLine,deltaTime);
		}
		else
		{
	    	
	    	String destSrcFileLine = line.getSrcFileStateTag();
	    	// For example, tags "sm.cpp:10" and "sm.cpp:42" give the key "sm.cpp:10 - sm.cpp:42";
	    	// a null destination tag is appended as "null".
	    	String transitionTag = new StringBuilder(startSrcFileLine).append(" - ").append(destSrcFileLine).toString();
	    	addEntry(transitionTag,lastLine,line,deltaTime);			
		}

		

	}
	
	/**
	 * Only the first line seen for a key supplies the sample message; later calls just add time.
	 */
	public void addEntry( String key,SmTraceLine line,long transTime)
	{
		if (key !=null)
		{
			SrcFileLineEntry entry =srcLookup.get(key);
			if (entry==null)
			{
				entry = new SrcFileLineEntry(key,line);
				srcLookup.put(key, entry);
			}
			entry.addTime(transTime);
		}
	}
	/**
	 * Like the overload above, but a new entry keeps both lines so the table can show a from/to
	 * sample.
	 */
	public void addEntry( String key,SmTraceLine fromLine,SmTraceLine toLine,long transTime)
	{
		if (key !=null)
		{
			SrcFileLineEntry entry =srcLookup.get(key);
			if (entry==null)
			{
				entry = new SrcFileLineEntry(key,fromLine,toLine);
				srcLookup.put(key, entry);
			}
			entry.addTime(transTime);
		}
	}
	public  boolean hasSomeData()
	{
		if (srcLookup.size()>0)
		{
			return true;
		}
		return false;
	}

	public  ArrayList<SrcFileLineEntry> getSortedList()	

	{
		// Returns the cached list, whose order was fixed when it was first built.
		if (sortedList != null)
		{
			return sortedList;
		} 
		 ArrayList<SrcFileLineEntry> list = new ArrayList<SrcFileLineTimeCalculator.SrcFileLineEntry>();
		 list.addAll(srcLookup.values());
		 
		 Comparator<SrcFileLineEntry> comparator = null;
		 switch(this.reportSortMethod)
		 {
		 // NumCalls sorts by call count, largest first; every other value sorts by total time,
		 // largest first, using the negated comparison.
		 case NumCalls:
		 		comparator = new Comparator<SrcFileLineEntry>()
		 		{
		 			public int compare(SrcFileLineEntry s1,SrcFileLineEntry s2)
		 			{
                        return -Utils.compareDouble(s1.getNumSeen(), s2.getNumSeen());
		 			} 
		 		};
		 		break;
		 default:
	 		comparator = new Comparator<SrcFileLineEntry>()
	 		{
	 			public int compare(SrcFileLineEntry s1,SrcFileLineEntry s2)
	 			{
                    return -Utils.compareDouble(s1.getTotalTime(), s2.getTotalTime());
	 			}
	 		};	
	 		break;		 
		 }

    	 // The sort is stable, so entries with equal values keep the HashMap's iteration order.
    	 Collections.sort(list, comparator);
    	 sortedList = list;
    	 return sortedList;
		
	}


	  /**
	   * For example, name "Auth" and "PrintGraph" give "SrcLineTime_Auth_PrintGraph", which
	   * SmPolicyTraceMain.buildChartKey then wraps.
	   */
	  public String buildChartKey(String name)
	 	 {
	 		 String key = new StringBuilder().append(this.getName()).append("_").append(name).toString();
	 		 return buildChartBaseKey(key); 		 
	 	 }
	  public static String buildChartBaseKey(String name)
	 	 {
	 		 String key = new StringBuilder().append("SrcLineTime_").append(name).toString();
	 		 return SmPolicyTraceMain.buildChartKey(key); 		 
	 	 }
	
	public void appendToReportIfData(ReportWriter writer)
	{
		if (this.hasSomeData())
		{	
			appendToReport(writer);
		}
	}
	
	/**
	 * Print a graph and or table according to parameters from user
	 */
	public void appendToReport(ReportWriter writer)
	{
    	String name = this.getName() ;
     	String key = buildChartKey("PrintGraph");
    	
    	// The default is true, so the graph and the table are both printed unless their property
    	// is set to false.
    	if (getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true))
    	{
        	
	    	writer.startSection("SrcLine Graph "+name);
	    	printGraphOrNote( writer);
		  	writer.endSection();
    	}
     	key = buildChartKey("PrintTable");
    	
    	if (getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true))
    	{
        	
	    	writer.startSection("SrcLine Table "+name);
	    	printTableOrNote( writer);
		  	writer.endSection();
    	}
		
	}
	void printGraphOrNote(ReportWriter writer)
	{
		// Without millisecond timestamps the note is printed even when entries exist.
		if ((this.hasSomeData())&&(getSmTraceMain().isHasMilliSecTime() ))
		{
			printGraph(writer);
		} 
		else
		{
			writer.addLine(NODATA_Message);
		}
	}

      void printGraph(ReportWriter writer)
    {

    	// The chart reads its settings under "SrcLineTime_<name>", built without the extra suffix
    	// that buildChartKey adds.
    	String chartKey = buildChartBaseKey(name);
     	SMHorizBarChart chart = new SMHorizBarChart();

     	chart.setChartFromProperties(getSmTraceMain().getTraceItemProperties(), chartKey);
     	
     	
 		ArrayList<String> srcLineRow=new ArrayList<String>();
 		ArrayList<String> msgLineRow=new ArrayList<String>();
 		ArrayList<String> totalTimeRow=new ArrayList<String>();
 		ArrayList<Double> rowData=new ArrayList<Double>();
 		
 		ArrayList<SrcFileLineEntry> list =getSortedList();
 		
         int counter=0;
         for(SrcFileLineEntry entry:list)
         {
             srcLineRow.add(entry.getSrcFileLine());
             msgLineRow.add( entry.getFirstMsg());   	
             totalTimeRow.add(Double.toString(entry.getTotalTime()));
             rowData.add(Double.valueOf(entry.getTotalTime()));
             counter++;
             // The entry is added before this check, so with maxLinesForGraph at 25 the chart gets
             // up to 25 bars.
             if (counter>=maxLinesForGraph)
            	 break;
         }
         chart.addSeriesDouble(rowData, srcLineRow, msgLineRow, "TimeSpent");
         writer.addChart(this.name, chart);

    }



	
	void printTableOrNote(ReportWriter writer)
	{
		if ((this.hasSomeData())&&(getSmTraceMain().isHasMilliSecTime() ))
		{
			printTable(writer);
		} 
		else
		{
			writer.addLine(NODATA_Message);
		}
	}
	enum ReportSortMethod{TotalTime,NumCalls};
	 ReportSortMethod reportSortMethod = ReportSortMethod.TotalTime;
	/**
	 *  Print the table of all entries in sorted order.
	 */
   public void printTable(ReportWriter writer)
   {
        ArrayList<SrcFileLineEntry> list =getSortedList();
        printTableFromList(writer,  list);  	 
  }

   /**
    * Prints only the entries named in srcNames, still guarded by this calculator's PrintTable
    * property.
    */
   public void appendLockDetectSrcFileToReport(ReportWriter writer,ArrayList<String> srcNames)
	 {
		 
		 	String name = this.getName();
		 	String key = buildChartKey("PrintTable");

		 	if (getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true))
		 	{
		 		writer.startSection( name +" Table");
		 		printTableOrNote(writer,srcNames);
		 		writer.endSection();
		 	}
	
	 }

   /**
    * Same guard as the no-argument printTableOrNote, but it delegates to the filtered printTable.
    */
   void printTableOrNote(ReportWriter writer,ArrayList<String> srcNames)
	{
		if ((this.hasSomeData())&&(getSmTraceMain().isHasMilliSecTime() ))
		{
			printTable(writer,srcNames);
		} 
		else
		{
			writer.addLine(NODATA_Message);
		}
	}

  /**
   * Rows follow the order of srcNames, not the sort method; unknown names are skipped, and a
   * repeated name produces a repeated row.
   */
  public void printTable(ReportWriter writer,ArrayList<String> srcNames)
   {
        ArrayList<SrcFileLineEntry> list =new ArrayList<SrcFileLineEntry>();
        
        for(String srcName:srcNames)
        {
        	SrcFileLineEntry entry=srcLookup.get(srcName);
        	if (entry !=null)
        	{
        		list.add(entry);
        	}
        }
         printTableFromList(writer,  list);  	 
  }
  
  
	 public void printTableFromList(ReportWriter writer, ArrayList<SrcFileLineTimeCalculator.SrcFileLineEntry> list) 
	{
		// Relative column widths give the description column four times the width of the time
		// column.
		float[] tableSize = {4,1};
    	writer.addTable(tableSize);

		writer.addHeaderCell("Transition");
		writer.addHeaderCell("Total Thread Time (ms)");
		writer.saveRow();
		
		Font boldFont = writer.getFont(Font.BOLD,ReportWriter.FontSize.FONT_Small );
		Font italicFont = writer.getFont(Font.ITALIC,ReportWriter.FontSize.FONT_Small );
		writer.getFont(Font.NORMAL,ReportWriter.FontSize.FONT_Small );
		Font smallFont = writer.getFont(Font.NORMAL,ReportWriter.FontSize.FONT_Tiny);
		int counter=0;
		for(SrcFileLineEntry entry:list)
		{
			// Entries with zero total time are skipped and do not count toward the limit. Because
			// counter is checked after it is incremented, a limit of 25 allows up to 25 rows.
			if (entry.getTotalTime() ==0)
				continue;
			counter++;
			if (counter>maxLinesForTable)
				break;
			
		     writer.startCell();
		     
		     writer.addLine(entry.getSrcFileLine(),boldFont);
		     // Single-line entries show one sample message; transitions show the lines at both
		     // ends.
		     if (!entry.isTransition())
		     {
		    	 writer.addLine("Sample Msg: "+entry.getFirstMsg(),italicFont);
		     }
		     else
		     {
		    	 writer.addLine("Sample Transition :",italicFont);
		    	 writer.addLine("From "+entry.fromMsg,smallFont);
		    	 writer.addLine("To "+entry.toMsg,smallFont);
		    	 
		     }
		     
			 if (!entry.isTransition())
			 {
			 	String numSeen=new StringBuilder().append("Called ").append(Long.toString(entry.getNumSeen())).append(" Times").toString();
			   	if (entry.numSeenWithZeroTime>0)
			   	{
			   		numSeen = numSeen + " ( with "+ entry.numSeenWithZeroTime+" taking 0 ms)";
			   	}
			   	writer.addLine(numSeen, smallFont);
			   	
			   	// For example, 5 calls totalling 10 ms with 4 of them at 0 ms print an average of
			   	// 2.400, because getAvTime uses the adjusted total.
			   	numSeen = String.format(" av time: %8.3f ms (min: %d ms, max: %d ms), ", entry.getAvTime(),entry.getMinTime(),entry.getMaxTime());
			   	writer.addLine(numSeen, smallFont);
			 }
		   	else
			 {
			 	String numSeen=new StringBuilder().append("Called ").append(Long.toString(entry.getNumSeen())).append(" Times").toString();
			   	if (entry.numSeenWithZeroTime>0)
			   	{
			   		numSeen = numSeen + " ( with "+ entry.numSeenWithZeroTime+" taking 0 ms)";
			   	}
			 	// Transitions put the call count and timing on one line, unlike the two lines used
			 	// above.
			 	numSeen = numSeen + String.format(" av time: %8.3f ms (min: %d ms, max: %d ms), ", entry.getAvTime(),entry.getMinTime(),entry.getMaxTime());
			   	writer.addLine(numSeen, smallFont);
			 
			 }
			 writer.endCell();
			 writer.addCell(Long.toString(entry.getTotalTime()));
			 writer.saveRow();
			 
		}
		writer.saveTable();
	}

  /**
   * Builds a four-column table of every sorted entry, with no row limit and no skipping of
   * zero-time entries.
   */
  void appendToReportOld(ReportWriter writer)
  {
       ArrayList<SrcFileLineEntry> list =getSortedList();
       writer.addTable(4);
       
   	writer.addHeaderCell("SrcFileLine");
   	writer.addHeaderCell("Total Time");
   	writer.addHeaderCell("Num Calls");
   	writer.addHeaderCell("Example Message");
   	writer.saveRow();
      
        for(SrcFileLineEntry entry:list)
        {
        	writer.addCell(entry.getSrcFileLine());
        	writer.addCell(Long.toString(entry.getTotalTime()));
        	
        	String numSeen = Long.toString(entry.getNumSeen());
        	if (entry.numSeenWithZeroTime>0)
        	{
        		numSeen = numSeen + "( with "+ entry.numSeenWithZeroTime+"taking 0 ms)";
        	}
        	
        	writer.addCell(numSeen);
        	writer.addCell(entry.getFirstMsg());
        	writer.saveRow();
        }
        writer.saveTable(); 	 
 }
	 
	/**
	 * Collects statistics for one key. It is a non-static inner class, so each instance is created
	 * within a calculator.
	 */
	public  class SrcFileLineEntry
	 {
		String firstMsg =null;
     	String fromMsg =null;
     	String toMsg =null;
    	String srcFileLine;
    	long numSeen = 0;
    	long numSeenWithZeroTime = 0;
    	long totalTime = 0;
    	/**
    	 * -1 marks that no time has been recorded yet; checkMinMax replaces it on the first
    	 * addTime.
    	 */
    	long minTime = -1;
    	long maxTime = -1;
    	

    	boolean transition=false;
    	
    	boolean isTransition()
    	{
    		return transition;
    	}
    	void setTransition(boolean trans)
    	{
    		this.transition = trans;
    	}
    	

    	
	 	public SrcFileLineEntry(String srcFileLine,SmTraceLine line)
	 	{
	 		this.srcFileLine = srcFileLine;
	 		firstMsg = line.getMessage();
	 	}
	 	/**
	 	 * Stores from/to samples as "tag - message", taken from the first pair of lines seen for
	 	 * the key.
	 	 */
	 	public SrcFileLineEntry(String srcFileLine,SmTraceLine startLine,SmTraceLine destLine)
	 	{
	 		this.srcFileLine = srcFileLine;
	 		this.firstMsg = startLine.getMessage();
	 		fromMsg =   new StringBuilder().append(startLine.getSrcFileStateTag()).append(" - ").append(startLine.getMessage()).toString();
	 		toMsg =   new StringBuilder().append(destLine.getSrcFileStateTag()).append(" - ").append(destLine.getMessage()).toString();
	 		setTransition(true);
	 	}	 		

	 	public String getSrcFileLine() {
			return srcFileLine;
		}
		public void setSrcFileLine(String srcFileLine) {
			this.srcFileLine = srcFileLine;
		}		 	
		public String getFirstMsg() {
			return firstMsg;
		}
		
		public void setFirstMsg(String firstMsg) {
			this.firstMsg = firstMsg;
		}
		
		public String getFromMsg() {
			return fromMsg;
		}

		public String getToMsg() {
			return toMsg;
		}		
		public long getNumSeen() {
			return numSeen;
		}
		public void setNumSeen(long numSeen) {
			this.numSeen = numSeen;
		}
		public long getTotalTime() {
			return totalTime;
		}
		public void setTotalTime(long totalTime) {
			this.totalTime = totalTime;
		}
		
		/**
		 * Use the total time, but add half a milli sec for 0 ms calls
		 */
		public double getAdjTotalTime()
		{
			// For example, totalTime 10 with 4 zero-millisecond calls gives 12.0, so those calls
			// are not counted as free.
			return totalTime+(numSeenWithZeroTime*0.5);
		}
				 	
		public void addTime(long deltaTime)
	 	{
	 		// Every call is counted, including zero-time calls, which are also tallied separately
	 		// for the table notes and getAdjTotalTime.
	 		numSeen++;
	 		if (deltaTime==0)
	 		{
	 			numSeenWithZeroTime++;
	 		}
	 		totalTime+=deltaTime;
	 		checkMinMax(deltaTime);
	 		
	 		
	 	}
	 	void checkMinMax(long deltaTime)
	 	{
	 		// The first recorded delta becomes both the minimum and the maximum; after that each
	 		// bound only widens.
	 		if ((minTime==-1)||( deltaTime<minTime)) 
	 		{
	 			minTime = deltaTime;
	 		}
	 		if ((maxTime==-1)||( deltaTime>maxTime)) 
	 		{
	 			maxTime = deltaTime;
	 		}
	 	}
	 	
	 	public double getAvTime()
	 	{
	 		// Entries made by addEntry always receive an addTime right after construction, so
	 		// numSeen is at least 1 here.
	 		return this.getAdjTotalTime() / this.numSeen;
	 	}
	 	public long getMinTime()
	 	{
	 		return minTime;
	 	}
	 	public long getMaxTime()
	 	{
	 		return maxTime;
	 	}
	 }

	/**
	 * Returns the live map, so changes to it affect hasSomeData and the filtered tables but not an
	 * already cached sorted list.
	 */
	public HashMap<String, SrcFileLineEntry> getSrcLookup() {
		return srcLookup;
	}

	@Override
	public String toString()
	 {
		// For example, "Auth:12" for a calculator named Auth holding 12 keys.
		String value = new StringBuilder().append(this.getName()).append(":").append(getSrcLookup().size()).toString();
		return value;
	 }
	 

	
}
