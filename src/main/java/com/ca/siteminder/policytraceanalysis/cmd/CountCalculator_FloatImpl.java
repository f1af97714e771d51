/*
 * Tracks one floating-point counter series over fixed time ticks, holding its current value, the
 * tick's min and max, and a time-weighted area from which each tick's average is computed. When a
 * tick finishes, finishPrevTimeTick turns that state into a CountStepData_Float and appends it to
 * a data list. The list is chosen by the main object's store type: memory lists, a file of
 * serialized objects, or rows in a database. Global min, max and peak average persist across ticks
 * until reset. The long-valued setters and getters throw, because only doubles are stored.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CountCalculator_FloatImpl extends CountCalculator {
	
	static Logger logger = Logger.getLogger(CountCalculator_FloatImpl.class);
	
	static final String COUNTER_ActiveThreads = "ActiveThreads";

	/**
	 * Stays true until checkRange first runs; hasSomeData returns its negation, and reset sets it
	 * back to true.
	 */
	boolean firstDataItem = true;
    
    /**
     * These extremes span every tick since reset and start at zero, so a series whose values all
     * lie between 3 and 5 still reports a global minimum of 0.
     */
    double globalMinValue = 0.0;
    double globalMaxValue = 0.0;
    double globalMaxAvValue = 0.0;
    double floatValue = 0.0;
    double maxValue = 0.0;
    double minValue = 0.0;
    /**
     * Start of the span not yet added to totalValue; -1 means no span has started.
     */
    long lastUpdateTime = -1;
    /**
     * Sum of value × elapsed milliseconds within the current tick; getAvValue divides it by the
     * tick length.
     */
    double totalValue = 0.0;
    /**
     * Static switch: when true, the series named by traceName prints its saved steps and its value
     * updates to standard output.
     */
    static boolean traceAValue = false;
    static String traceName = "SQLConnections_NumConnections";
    
    /**
     * Created lazily by getDataList_Float for the store type in force at the first call, then
     * reused.
     */
    CountDataList_Float_Abstract dataList = null;  //real DataList
    
    static int seq = 0;
    
	@Override
	public CountDataType getCountDataType() {
		return CountCalculator.CountDataType.CountDataType_Float;
	}
	@Override
	public CountSubtype getCalcSubtype(String name) {
		return getXCalcSubtype(name);
	}

	/**
	 * Takes the text after the last dot as a CountSubtype name: "a.b.Value" gives Value. A name
	 * with no dot, a trailing dot or an unknown suffix also falls back to Value; a null name
	 * throws NullPointerException.
	 */
	public static CountSubtype getXCalcSubtype(String name) {
		int idx = name.lastIndexOf('.');
		if (idx == -1) {
			return CountSubtype.Value;
		}
		String subtype = name.substring(idx + 1);
		try {
			CountSubtype type = CountSubtype.valueOf(subtype);
			return type;
		} catch (IllegalArgumentException e) {
			System.out.println("Subtype of : " + subtype + " not found ");
			return CountSubtype.Value;
		}
	}
    
 	public CountCalculator_FloatImpl(String seriesName) {
		super(seriesName);
	}
	
	@Override
 	public void read(RuntimeProperties runtimeProperties ) {
 		super.read(runtimeProperties);
  	} 
  	
	@Override
	public long getGlobalMinValue() {
		throw new RuntimeException("Storing Float numbers not Integer values");
	}

	@Override
	public long getGlobalMaxValue() {
		throw new RuntimeException("Storing Float numbers not Integer values");
	}
	
	public double getGlobalFloatMinValue() {
		return globalMinValue;
	}

	public double getGlobalFloatMaxValue() {
		 return globalMaxValue;
	}

	@Override
	public double getGlobalMaxAvValue() {
		return globalMaxAvValue;
	}
	
	/**
	 * Charges the current floatValue for the whole span since lastUpdateTime, so it must run
	 * before the value changes. Example: value 4, last update 1000, timestamp 1250 adds 4 × 250 =
	 * 1000 and moves lastUpdateTime to 1250. A timestamp earlier than the last update adds nothing
	 * and leaves lastUpdateTime unchanged.
	 */
	void updateAvValue(long timestamp) {
		//Don't use 'value' here
   	 	long interval = timestamp - lastUpdateTime;
   	 	if (interval < 0) {
   	 		if ( AvTransPerTimeStepCalculator.debugTimeDiff) {
   	 			String time1 = SmTraceLine.preciseLogDateTimeFormat.format( new Date(timestamp));
   	 			String time2 = SmTraceLine.preciseLogDateTimeFormat.format( new Date(lastUpdateTime));
   	 			
   	 			System.out.println("opps Current Time: " + time1 + " Last time : " + time2 + " find time that was back : " + interval );
   	 		}
   		 return;
   	 	} 
   	 	
  	 	double incValue = interval * getFloatValue();
   	 	totalValue = totalValue + incValue;
   	 	lastUpdateTime = timestamp;
     }
     
     /**
      * Moves the window forward by one tick length: start 0, end 60000 and length 60000 become
      * start 60000, end 120000.
      */
     void incTimeTick() {
    	 long newStartTime = getEndTimeTick();
    	 setStartTimeTick(newStartTime);
    	 setEndTimeTick(newStartTime + getTickLength() );
     }
     
	 /**
	  * Intervals in the new tick are measured from the tick start. Min and max are seeded with the
	  * value carried over from the previous tick, or zero when the counter resets at each interval,
	  * and the accumulated area starts again at zero.
	  */
	 void startNewTimeTick() {
		 lastUpdateTime = startTimeTick;
		 if (isResetCounterAtEachInterval()) {
			 floatValue = 0;
		 }
		 minValue = floatValue;
		 maxValue = floatValue;
		 totalValue = 0;
	 }

    @Override
 	 public SmTraceMainInterface.StoreType getStoreType() {
 		return getSmTraceMain().getStoreType();
 	}
     
     /**
      * Closes the current tick: the area is brought up to the tick end first, so getAvValue covers
      * the full tick. If the value held 2 for a whole 60000 ms tick, totalValue is 120000 and
      * avValue is 2.0. The step is saved, globalMaxAvValue is raised if needed, and numFrames
      * counts the saved step.
      */
     void finishPrevTimeTick() {
    	 updateAvValue(getEndTimeTick());
   	 	 CountStepData_Float stepData = new CountStepData_Float();
   	 	 stepData.timeTickLabel = new Date(getStartTimeTick());
   	 	 stepData.floatValue = floatValue;
   	 	 stepData.maxValue = maxValue;
   	 	 stepData.minValue = minValue;
  	 	 stepData.avValue = getAvValue();   
  	 	 if (traceAValue &&  getSeriesName().equals(traceName)) {
  	 		 System.out.println(getSeriesName() + " Saving Time Tick :" + getEndTimeTick() + " " +stepData);
  	 	 }
   	 	 
   	 	if (stepData.avValue > globalMaxAvValue) {
   	 		globalMaxAvValue = stepData.avValue;
   	 	}
 
  	 	 saveTimeStep(stepData);
  	 	 numFrames++;
     }
     
     /**
      * The static type CountStepData_Float selects the float overload of addFromStepData; the
      * CountStepData overload throws.
      */
     void saveTimeStep(CountStepData_Float obj ) {
    	 getDataList_Float().addFromStepData(obj);
     }
 
	 /**
	  * Saves the tick in progress as a full step, then lets the list finish its storage: the disk
	  * list closes its stream and the database list commits an open transaction.
	  */
	 public void closeTrace() {
		 finishPrevTimeTick();
		 getDataList_Float().closeTrace();
	}
	 
	/**
	 * Returns every field to its initial state. It also clears stored data, which deletes the disk
	 * file or the database rows for this series.
	 */
	public void reset() {
		firstDataItem = true;
		startTimeTick = -1;
		endTimeTick = -1;
 		value = 0;
 		floatValue = 0;
 		lastUpdateTime = -1;
 		minValue = 0;
 		maxValue = 0;
 		totalValue = 0; 
 		globalMinValue = 0;
 		globalMaxValue = 0;
 		globalMaxAvValue = 0;
 		clearDataList();
  		numFrames = 0;
	}
	/*
	 * Anything in the array lists needs to be cleared out 
	 */
	void clearDataList() {
		getDataList_Float().clear();
	}
	
	/**
	 * Changes only the value and the range; no time is recorded and totalValue is left unchanged.
	 */
	public void setValue(double floatValue) {
		this.floatValue = floatValue;
		checkRange();
	}
	@Override
	public void setValue(long val) {
		throw new RuntimeException("Storing Float numbers not Integer values");
	}
	@Override
	public long getValue() {
		throw new RuntimeException("Storing Float numbers not Integer values");
	} 
	
	public double getFloatValue() {
		return floatValue;
	}

 	@Override
  	public void incValue() {
 		floatValue++;
  		checkRange();
	}

	@Override
	public void decValue() {
 		floatValue--; 
		checkRange();
	}
	
	@Override
	public long getLastUpdatedTime() {
		return lastUpdateTime;
	}
	
    @Override
 	public double getAvValue() {
   		 return (totalValue / (double) getTickLength());
  	}

	@Override
	void print() {
	}

	@Override
	public void setValues(long timestamp, long value, long minValue, long maxValue) {
		throw new RuntimeException("Storing Float numbers not Integer values");
 	}

	@Override
	public void setValue(long timestamp, long value) {
		throw new RuntimeException("Storing Float numbers not Integer values");
  	}

	@Override
	public void setFloatValues(long timestamp, double value, double minValue, double maxValue) {
		this.floatValue = value;
		this.totalValue = value * getTickLength();
		this.minValue = minValue;
		this.maxValue = maxValue;
		checkRange(); 	
	}

  	@Override
 	public void setFloatValue(long timestamp, double value) {
		// checkTimeTick receives the timestamp before the new value is stored, so any tick work it
		// does still sees the previous value.
		checkTimeTick(timestamp);
		floatValue = value;
  		if (logger.isDebugEnabled() && getSeriesName().endsWith("_Active")) {
  			logger.debug(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + "(+1)");
  		} 
  		if (traceAValue &&  getSeriesName().equals(traceName)) {
  			System.out.println(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + " set ");
  		} 
 		checkRange();  
	}
 
  	@Override
  	public void incValue(long timestamp) {
 		checkTimeTick(timestamp);
		floatValue = floatValue + 1;
  		if (logger.isDebugEnabled() && getSeriesName().endsWith("_Active")) {
  			logger.debug(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + "(+1) : " + new Date(lastUpdateTime));
  		} 
		checkRange();  
	}
  	

	@Override
	public void decValue(long timestamp) {
 		checkTimeTick(timestamp);
		floatValue = floatValue -1;
 		if (logger.isDebugEnabled() && getSeriesName().endsWith("_Active")) {
  			logger.debug(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + "(-1) : " + new Date(lastUpdateTime));
  		} 
  		checkRange(); 
	}
 
	@Override 
	public boolean hasSomeData() {
		return !firstDataItem;
	}

	@Override 
	void checkRange() {
		if ( firstDataItem) {
			firstDataItem = false;
		}
		if (floatValue > maxValue) {
			maxValue = floatValue;
		}
		if (floatValue < minValue) {
			minValue = floatValue;
		}
		if (maxValue > globalMaxValue) {
			globalMaxValue = maxValue;
		}
		if (minValue < globalMinValue) {
			globalMinValue = minValue;
		}
	}
	
	@Override
	public String toString() {
		String value =  getSeriesName() +":" + numFrames;
		return value;
	}

	@Override
	public CountDataList getDataList() {
		return getDataList_Float();
	}
	
	/**
	 * The store type is read from the main object on each call, but the list built on the first
	 * call is kept. An unrecognized store type throws.
	 */
	public CountDataList_Float_Abstract getDataList_Float() {
		switch(getStoreType()) {
		case STORETYPE_Memory:
			if (dataList == null) {
				dataList = new CountDataList_Float_Memory();
			}
			return dataList;
		case STORETYPE_Disk:
			if (dataList == null) {
				dataList = new CountDataList_Float_Disk();
			}
			return dataList;
		case STORETYPE_Rdb:
			if (dataList == null) {
				dataList = new CountDataList_Float_Rdb();
			}
			return dataList;
		default: 
			throw new RuntimeException("Unknown storage type : " + getStoreType());
		}
	}
	
	/**
	 * Returns null at end of file and on any IOException, which ends the load loop. A missing
	 * class is rethrown wrapped in a RuntimeException, and an object of another type fails the
	 * cast.
	 */
	CountStepData_Float readNextFloat(ObjectInputStream ois) {
		try {
			CountStepData_Float obj = (CountStepData_Float)ois.readObject(); 
			return obj;
		} catch (EOFException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {			 
			throw new RuntimeException(e);
		}
		return null;
	}
	

	/**
	 * Five parallel lists in which the same index describes the same tick; addFromStepData appends
	 * one entry to each list.
	 */
	abstract class CountDataList_Float_Abstract implements CountDataList {
	    
		public String getSeriesName() {
			return CountCalculator_FloatImpl.this.getSeriesName();
		}
		public long getTickLength() {
			return tickLength;
		}
 	   	ArrayList<Double> floatValues = new  ArrayList<Double>();
 	   	ArrayList<Double> maxValues = new  ArrayList<Double>();
 	   	ArrayList<Double> minValues = new  ArrayList<Double>();
 	   	ArrayList<Double> avValues = new  ArrayList<Double>();
 	   	ArrayList<Date> timeTickLabel = new  ArrayList<Date>();
  
 	   	public ArrayList<Long> getValues() {
			throw new RuntimeException("Foat values stored not Integer values");
 		}
 		public ArrayList<Long> getMaxValues()  {
			throw new RuntimeException("Foat values stored not Integer values");
 		}
 		public ArrayList<Long> getMinValues() {
			throw new RuntimeException("Foat values stored not Integer values");
 		}
 		public ArrayList<Double> getFloatValues() {
			return floatValues;
  		}
 		public ArrayList<Double> getFloatMaxValues() {
			return maxValues;
		}
 		public ArrayList<Double> getFloatMinValues() {
			return minValues;
  		}
 		public ArrayList<Double> getAvValues() {
			return avValues;
		}
 		public ArrayList<Date> getTimeTickLabels() {
			return timeTickLabel;
  		}
		@Override
 		public void addFromStepData(CountStepData queryData) {
			throw new RuntimeException("Foat values stored not Integer values");
 		} 	 
 		
 		public void addFromStepData(CountStepData_Float queryData) {
 			timeTickLabel.add( queryData.timeTickLabel);
			floatValues.add(queryData.floatValue);
  			maxValues.add(queryData.maxValue);
 			minValues.add(queryData.minValue);
			avValues.add(queryData.avValue);
		}

 		/**
 		 * New lists are assigned instead of emptying the old ones, so lists returned earlier by
 		 * the getters keep their contents.
 		 */
 		@Override
 		public void clear() {
 			floatValues = new  ArrayList<Double>();
 			maxValues =  new ArrayList<Double>();
 			minValues =  new ArrayList<Double>();
 			avValues =  new ArrayList<Double>();
 			timeTickLabel = new  ArrayList<Date>();

 		}
 		
 	}
	
	/**
	 * Writes each step as a serialized object and flushes after every write. The first read access
	 * closes the writer and loads the file into the in-memory lists.
	 */
	class CountDataList_Float_Disk extends CountDataList_Float_Abstract {

 		@Override
 		public void addFromStepData(CountStepData_Float queryData) {
			try {
 				// The output stream is opened lazily on the first write after construction, a
 				// close or a clear.
 				if (!isWriting()) {
 					openOutputStream();
 				}
				oos.writeObject(queryData);
				oos.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
 			}
		}

		@Override
		public void closeTrace() {
			closeOutputStream();
		}

		@Override
		public void clear() {
			// The stream is closed before the file is deleted, so the delete does not hit an open
			// file.
			if (isWriting()) {
				closeOutputStream();
			}
			File file = getSaveFile();
			if (file.exists()) {
				file.delete();
			}
			super.clear();
		}

		@Override
	 	public void load() {
			if (isSaveFileExists()) {
			    ObjectInputStream ois = getInputStream();
			    while(true) {
			    	CountStepData_Float queryData = readNextFloat(ois);
				    if (queryData == null) {
				    	break;
				    }
				  	super.addFromStepData(queryData);
			    }
			    closeInputStream(ois);
  			}
	 	}
		
		/**
		 * Closing the writer first completes the file before it is read. Loading runs only while
		 * the lists are empty, so if nothing was saved, every getter call tries the load again.
		 */
		void checkLoad() {
			if (isWriting()) {
				closeOutputStream();
 			}
			if (timeTickLabel.size() == 0) {
				load();
 			}
 		}
	    
		@Override 
	 	public ArrayList<Long> getValues() {
			checkLoad();
  			return super.getValues();
		}
		
		@Override
		public ArrayList<Long> getMaxValues() {
			checkLoad();
 			return super.getMaxValues();
 		}
		
		@Override 
		public ArrayList<Long> getMinValues() {
			checkLoad();
 			return super.getMinValues();
   		}

		@Override 
		public ArrayList<Double> getAvValues() {
			checkLoad();
  			return super.getAvValues();
   		}

		@Override 
		public ArrayList<Double> getFloatValues() {
			checkLoad();
			return super.getFloatValues();
		}

		@Override 
		public ArrayList<Double> getFloatMaxValues() {
			checkLoad();
			return super.getFloatMaxValues();
		}

		@Override 
		public ArrayList<Double> getFloatMinValues() {
			checkLoad();
			return super.getFloatMinValues();
		}
		
		@Override 
		public ArrayList<Date> getTimeTickLabels() {
			checkLoad();
  			return super.getTimeTickLabels();
  		}

		
	}
	
	/*
	 * Totally In memory so no writting or loading needed, Just keep appending refs 
	 */
	class CountDataList_Float_Memory extends CountDataList_Float_Abstract {
		
 		@Override
		public void closeTrace() {
 		}

		@Override
		public void clear() {
			super.clear();
		}

		@Override
	 	public void load() {
	 	}

	}
	
	class CountDataList_Float_Rdb extends CountDataList_Float_Abstract {
  		String saveName = null;
  		
  		String getSaveName() {
  			if (saveName == null) {
  				// Built once from the parent's group tag id and the series name, e.g.
  				// "G1_SQLConnections_NumConnections", and used as the key for every row.
  				saveName = getParentItem().getGroupTagId() + "_" + getSeriesName() ;
   			}
  			return saveName;
   		}
  		
  		TraceDataDBConnection getRdb() {
  			return getSmTraceMain().getRdb();
   		}
  		@Override 
		public void addFromStepData(CountStepData_Float queryData) {
			try {
				SeriesDataCountStep  stepData = getRdb().getSeriesDataCountStepFactory().newRow();
 				stepData.setSeriesName(getSaveName());
 				stepData.setTimeTick(queryData.timeTickLabel.getTime());
 				// Math.round returns a long: 2.5 is stored as 3 and -2.5 as -2. Only the average
 				// keeps its fraction; getDoubleValues returns the other three as whole numbers.
 				stepData.setValue(Math.round(queryData.floatValue));
				stepData.setMinValue(Math.round(queryData.minValue));
				stepData.setMaxValue(Math.round(queryData.maxValue));
				stepData.setAvValue(queryData.avValue);
				stepData.save();   
	    	} catch(RuntimeException e) {
  	  			getRdb().rollbackTransaction();
	    		throw e;
	    	} catch(Exception e) {
  	  			getRdb().rollbackTransaction();
	    		throw  new RuntimeException(e);
  	  		}
 		}
  		@Override 
 		public void closeTrace() {
			// Rows are saved without this class starting a transaction, so the commit happens only
			// when one is open.
			if (getRdb().inTransaction()) {
				getRdb().commitTransaction();
			}
  		}
		@Override
		public void clear() {
			try {
 				// Deletes this series' rows in their own transaction, then resets the memory
 				// lists.
 				getRdb().startTransaction();
 		  		getRdb().getSeriesDataFactory().clearSeries(getSaveName());
 		  		getRdb().commitTransaction();
 		  		super.clear();
	    	} catch(RuntimeException e) {
  	  			getRdb().rollbackTransaction();
	    		throw e;
	    	} catch(Exception e) {
  	  			getRdb().rollbackTransaction();
	    		throw  new RuntimeException(e);
  	  		}
  		}

		@Override
	 	public void load() {
		}
		
		/**
		 * Queries this series' rows in time-tick order on every call. Time labels are filled only
		 * when the label list is empty, so labels and values line up by position. The Av type is
		 * rejected, and the resulting RuntimeException is wrapped again by the catch below.
		 */
		public ArrayList<Long> getLongValues(ValueType valueType) {
			try {
				SeriesDataCountStepStmt stmt = getRdb().getSeriesDataCountStepFactory().newStmt();
				stmt.whereSeriesName(getSaveName());
				stmt.orderByTimeTick();
				ArrayList<Long> values = new ArrayList<Long>();
				boolean addTimeTick = false;
				if (timeTickLabel.size() == 0) {
					addTimeTick = true;
				}
				Iterator iterator = stmt.execute().iterator();
				while (iterator.hasNext()) {
					SeriesDataCountStep stepData = (SeriesDataCountStep) iterator.next();
	 				if (addTimeTick) {
	 					timeTickLabel.add(new Date(stepData.getTimeTick()));
 	 				}
	 				switch(valueType) {
	 					case Val:
	 						values.add(stepData.getValue());
	 						break;
	 					case Min:
	 						values.add(stepData.getMinValue());
	 						break;
	 					case Max:
	 						values.add(stepData.getMaxValue());
	 						break;
	 					default:
	 						throw new RuntimeException("Unable to get Long value for " + valueType);
  	 				}
			  	}
 				return values;
			} catch(Exception e) {
  	    		throw  new RuntimeException(e);
	    	}
 		}

		/**
		 * Like getLongValues, but Av is supported and the rounded long columns are widened to
		 * double.
		 */
		public ArrayList<Double> getDoubleValues(ValueType valueType) {
			try {
				SeriesDataCountStepStmt stmt = getRdb().getSeriesDataCountStepFactory().newStmt();
				stmt.whereSeriesName(getSaveName());
				stmt.orderByTimeTick();
				boolean addTimeTick = false;
				if (timeTickLabel.size() == 0) {
					addTimeTick = true;
				}
				ArrayList<Double> values = new ArrayList<Double>();
				 
				Iterator iterator = stmt.execute().iterator();
				while (iterator.hasNext()) {
					SeriesDataCountStep stepData = (SeriesDataCountStep) iterator.next();
 	 				if (addTimeTick) {
	 					timeTickLabel.add(new Date(stepData.getTimeTick()));
	 				}
	 				switch(valueType) {
 	 					case Av:
	 						values.add(stepData.getAvValue());
 	 						break;
 	 					case Val:
	 						values.add((double) stepData.getValue());
 	 						break;
 	 					case Min:
	 						values.add((double) stepData.getMinValue());
 	 						break;
 	 					case Max:
	 						values.add((double) stepData.getMaxValue());
 	 						break;
 	 					default:
	 						throw new RuntimeException("Unable to get Double value for " + valueType);
  					}
			  	}
 				return values;
			} catch(Exception e) {
  	    		throw  new RuntimeException(e);
	    	}
 		}

 		
		public ArrayList<Long> getValues() {
			return getLongValues(ValueType.Val);
 		}

		public ArrayList<Long> getMaxValues() {
			return getLongValues(ValueType.Max);
		}

		public ArrayList<Long> getMinValues() {
			return getLongValues(ValueType.Min);
 		}

		public ArrayList<Double> getAvValues() {
			return getDoubleValues(ValueType.Av);
  		}

		public ArrayList<Double> getFloatValues() {
			return getDoubleValues(ValueType.Val);
		}

		public ArrayList<Double> getFloatMaxValues() {
			return getDoubleValues(ValueType.Max);
		}

		public ArrayList<Double> getFloatMinValues() {
			return getDoubleValues(ValueType.Min);
		}

		public ArrayList<Date> getTimeTickLabels() {
			if (timeTickLabel.size() == 0) {
				// Runs a Val query only for its side effect of filling the labels; the values it
				// returns are discarded.
				getValues();   // Cheat to force time fields to load
			}
			return timeTickLabel;
 		}
  	}
	
	
	/**
	 * Selects which stored column getLongValues and getDoubleValues read.
	 */
	enum ValueType {
		Val, Min, Max, Av
	}
}
