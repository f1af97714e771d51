package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

/**
 * This class generates time tick millis and calculates the counter series. It currently creates the sub series Max,
 * Min, Value and Average.
 * 
 * There is a factory function to instantiate the appropriate class that is responsible for calculating and storing the
 * data.
 * 
 * @see CountCalculator_FloatImpl
 * 
 */
public class CountCalculator extends SmTraceMainChild_Abstract {
	
	static Logger logger = Logger.getLogger(CountCalculator.class);
    
    static final String COUNTER_ActiveThreads = "ActiveThreads";
	
    
    /**
     * Sub series for each series are created and stored using the Subtype types
     * 
     * 
     */
    public enum CountSubtype {
        Max, Min, Value, Average;
    }

    /**
     * To improve the speed the data can have different data types such as float or integer
     * 
     * 
     */
    public enum CountDataType {
        CountDataType_Integer, CountDataType_Float
    }

    /*
     * Select the Type of items which is a float or long value that has to be returned by output services.
     */
    enum ValueType {
        Val, Min, Max, Av
    };

    String seriesName = "";

    boolean reportEnabled = false;

 

    boolean firstDataItem = true;

    long globalMinValue = 0;

    long globalMaxValue = 0;
    
    double globalMaxAvValue = 0;

    long numFrames = 0;

    /**
     * get the data type used to store the series data.
     * 
     * This enable the series to store data internally using teh most efficient type.
     * 
     * @return
     */
    public CountDataType getCountDataType() {
        return CountDataType.CountDataType_Integer;
    }

    /**
     * Given a series name that may represent a sub series name such as <counter name>.Max
     * 
     * return the base counter name. Currently there are no base counter names that contain a .
     * 
     * @param name
     * @return
     */
    public static String getBaseCalcName(String name) {
        // Only a known subtype suffix is removed: "ReqSucc.Max" gives "ReqSucc", while
        // "ReqSucc.Foo" is returned whole.
        if (name.indexOf(".") == -1) {
            return name;
        }
        for (CountSubtype subtype : Arrays.asList(CountSubtype.values())) {
            String subtypeLabel = "." + subtype.toString();
            if (name.endsWith(subtypeLabel)) {
                return name.substring(0, name.length() - subtypeLabel.length());
            }
        }
        return name;
    }

    /**
     * return the subtype given the series name. The series name maybe a base counter name such as ReqSucc. ReqSucc.Max
     * 
     * this will return the subtype object that represents the counter
     * 
     * @param name
     * @return
     */
    public CountSubtype getCalcSubtype(String name) {
        return getXCalcSubtype(name);
    }

    /**
     * Process series name to extract subtype as an object.
     * 
     * @param name
     * @return
     */
    public static CountSubtype getXCalcSubtype(String name) {
        // Only the text after the last dot is used. No dot, or an unknown suffix, gives Value, and
        // the unknown case is also printed to the console.
        int idx = name.lastIndexOf('.');
        if (idx == -1) {
            return CountSubtype.Value;
        }
        String subtype = name.substring(idx + 1);
        CountSubtype nsubtype;
        try {
            nsubtype = CountSubtype.valueOf(subtype);
            return nsubtype;
        } catch (IllegalArgumentException e) {
            System.out.println("Subtype of : " + subtype + " not found ");
            return CountSubtype.Value;
        }
    }


    /**
     * Factory function that examines property list to return the appropriate class to write this series
     * 
     * @param runtimeProperties
     * @param seriesName
     * @return
     */
    public static CountCalculator build(RuntimeProperties runtimeProperties, String seriesName) {
        // The key has the form CountItem_<series>_DataType. Only the exact text "Float" selects
        // the float implementation, and any other value or a missing key gives the integer one.
        String dataTypeKey = buildKey(seriesName, "DataType");
        String dataType = runtimeProperties.getProperty(dataTypeKey, "Integer");
        CountCalculator calc = null;
        if (dataType.equals("Float")) {
            calc = new CountCalculator_FloatImpl(seriesName);
        } else {
            calc = new CountCalculator(seriesName);
        }
        return calc;
    }


    /**
     * Constructor given the series name
     * 
     * @param seriesName
     */
    public CountCalculator(String seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * return series name
     * 
     * @return
     */
    public String getSeriesName() {
        return seriesName;
    }

    /**
     * return series name
     * 
     * @return
     */
    public String getName() {
        return seriesName;
    }

    /**
     * Build a property key to used to configure the series based on the series name and an additional attribute name
     * 
     * @param attr
     * @return
     */
    String buildKey(String attr) {
        return buildKey(getName(), attr);
    }

    /**
     * Build a property key to used to configure the series based on the series name and an additional attribute name
     * 
     * @param name
     * @param attr
     * @return
     */
    public static String buildKey(String name, String attr) {
        // buildKey("ReqSucc", "DataType") gives "CountItem_ReqSucc_DataType".
        String prefix = "CountItem";
        String key = String.format("%s_%s_%s", prefix, name, attr);

        return key;
    }

    /**
     * This flag determine if this series should show up on any of the reports.
     * 
     * @return
     */
    public boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * This flag determine if this series should show up on any of the reports.
     * 
     * @param reportEnabled
     */
    public void setIsReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    /**
     * Configure this object based on the contents of the properties object
     * 
     * Note this requires the series name so this can only be run after initilization and the counter name as been set.
     * 
     * @param runtimeProperties
     */
    public void read(RuntimeProperties runtimeProperties) {
        // This needs the series name and the main trace object. When reporting is enabled, the
        // first tick is started at the selection start time.
        reportEnabled = runtimeProperties.getPropertyAsBoolean(buildKey("ReportEnabled"), reportEnabled);
        if (reportEnabled) {
            Date startTime = getSmTraceMain().getTraceData().getSelectStartTime();
            checkTimeTick(startTime.getTime());
        }
    }


    /**
     * Return the global minimal value for the entire counter
     * 
     * @return
     */
    public long getGlobalMinValue() {
        return globalMinValue;
    }

    /**
     * Return the global maximum value for the entire counter
     * 
     * @return
     */
    public long getGlobalMaxValue() {
        return globalMaxValue;
    }
    
    /**
     * Return the global maximum average value for the entire counter
     * 
     * @return
     */
    public double getGlobalMaxAvValue() {
        return globalMaxAvValue;
    }

    /**
     * Return the number of frames that was generated for this counter
     * 
     * @return
     */
    public long getNumFrames() {
        return numFrames;
    }

    long tickLength = 1000;

    long startTimeTick = -1;

    long endTimeTick = -1;

    /**
     * Return the tick length this determines how long each time division tick will be in the data series
     * 
     * @return
     */
    public long getTickLength() {
        return tickLength;
    }

    /**
     * Set the tick length this determines how long each time division tick will be in the data series
     * 
     * @param tickLength
     */
    public void setTickLength(long tickLength) {
        this.tickLength = tickLength;
    }

    /**
     * Return the start time of teh current time division series
     * 
     * @return
     */
    public long getStartTimeTick() {
        return startTimeTick;
    }

    /**
     * Set the start time of teh current time division series
     * 
     * @param startTimeTick
     */
    public void setStartTimeTick(long startTimeTick) {
        this.startTimeTick = startTimeTick;
    }

    /**
     * Return the end time of teh current time division series
     * 
     * @return
     */
    public long getEndTimeTick() {
        return endTimeTick;
    }

    /**
     * Set the end time of teh current time division series
     * 
     * @param endTimeTick
     */
    public void setEndTimeTick(long endTimeTick) {
        this.endTimeTick = endTimeTick;
    }

    /**
     * Return the diff between the current time and the end time of teh current time division series
     * 
     * @param timestamp
     * @return
     */
    public long getTimeTickDiff(long timestamp) {
        if (getStartTimeTick() == -1) {
            return 0;
        }
        if (timestamp < getStartTimeTick()) {
            return 0;
        }
        if (timestamp < getEndTimeTick()) {
            return 0;
        }
        if (timestamp < getEndTimeTick() + getTickLength()) {
            return 0;
        }
        long delta = timestamp - getEndTimeTick();
        return delta;
    }

    /**
     * This enum is used to provide the result of a time tick check indicating if the time tick has started or not
     * 
     * 
     */
    public enum TimeTickCheckResult {
        TIMETICK_NotStarted, TIMETICK_BeforeStart, TIMETICK_WithinRange, TIMETICK_AfterEnd
    }

    /**
     * Compute the request time tick range based on the current time tick range.
     * 
     * @param timestamp
     * @return
     */
    public TimeTickCheckResult checkTimeTickRange(long timestamp) {
        if (getStartTimeTick() == -1) {
            return TimeTickCheckResult.TIMETICK_NotStarted;
        }
        if (timestamp < getStartTimeTick()) {
            // Don't process any entries that are before the start time.
            return TimeTickCheckResult.TIMETICK_BeforeStart;
        }
        // The end bound is exclusive, as in the loops of checkTimeTick that roll while
        // timestamp >= end, so a timestamp equal to the tick end belongs to the next tick.
        if (timestamp < getEndTimeTick()) {
            return TimeTickCheckResult.TIMETICK_WithinRange;
        }
        if (timestamp > getEndTimeTick()) {
            return TimeTickCheckResult.TIMETICK_AfterEnd;
        }
        return TimeTickCheckResult.TIMETICK_AfterEnd;
    }

    /**
     * A listener can be added to monitor the results of the time check range method.
     * 
     * 
     */
    public interface CheckTimeTickListener {
        void timeTick(TimeTickCheckResult result, long timestamp);
    }

    CheckTimeTickListener listener = null;

    boolean resetCounterAtEachInterval = true;

    /**
     * add a check time tick listener
     * 
     * @param listener
     */
    public void addListener(CheckTimeTickListener listener) {
        this.listener = listener;
    }

    void notifyListener(TimeTickCheckResult result, long timestamp) {
        if (listener != null) {
            listener.timeTick(result, timestamp);
        }
    }

    /**
     * Check the time tick based on the current time
     * 
     * @param timestamp
     */
    public void checkTimeTick(long timestamp) {

        if (traceAValue) {
            if (getSeriesName().equals(traceName)) {
                System.out.println(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + " set ");
            }
        }
        // No action is necessary if the times are the same because it really implies not processing time.
        if (lastUpdateTime == timestamp) {
            return;
        }

        TimeTickCheckResult timeTickCheckResult = checkTimeTickRange(timestamp);

        notifyListener(timeTickCheckResult, timestamp);

        // TIMETICK_BeforeStart has no case, so entries earlier than the current tick start are
        // dropped without accruing time.
        switch (timeTickCheckResult) {
            case TIMETICK_NotStarted: {
                // Initialize series to align along teh time tick start time.
                // This will guarantee that each series starts on the label count.
                Date startTimeAsDate = getSmTraceMain().getTraceData().getSelectStartTime();
                Long startTime = startTimeAsDate.getTime();
                setStartTimeTick(startTime);
                setEndTimeTick(startTime + getTickLength());
                startNewTimeTick();
                if (timestamp >= getEndTimeTick()) {
                    while (timestamp >= getEndTimeTick()) {
                        finishPrevTimeTick();
                        incTimeTick();
                        startNewTimeTick();
                    }
                }
                updateAvValue(timestamp);
                break;
            }
            case TIMETICK_WithinRange: {
                // Update time diff by the requested time
                updateAvValue(timestamp);

                break;
            }
            case TIMETICK_AfterEnd: {
                // Each pass closes the current tick with the value held so far, then opens the
                // next one. Empty ticks in a gap are saved as frames too. The time from the new
                // tick start up to the timestamp is accrued here, with the value held before it.
                while (timestamp >= getEndTimeTick()) {
                    finishPrevTimeTick();
                    incTimeTick();
                    startNewTimeTick();
                }
                updateAvValue(timestamp);
                break;
            }

        }

    }

    /**
     * Check the time tick based on the current time
     * 
     * @param timestamp
     */
    public void XcheckTimeTick(long timestamp) {
        if (traceAValue) {
            if (getSeriesName().equals(traceName)) {
                System.out.println(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + " set ");
            }
        }

        if (getStartTimeTick() == -1) {
            // Initialize series to align along teh time tick start time.
            // This will guarantee that each series starts on the label count.
            Date startTimeAsDate = getSmTraceMain().getTraceData().getSelectStartTime();
            Long startTime = startTimeAsDate.getTime();
            setStartTimeTick(startTime);
            setEndTimeTick(startTime + getTickLength());
            startNewTimeTick();
            if (timestamp >= getEndTimeTick()) {
                while (timestamp >= getEndTimeTick()) {
                    finishPrevTimeTick();
                    incTimeTick();
                    startNewTimeTick();
                }
                return;
            }
        } else if (timestamp < getStartTimeTick()) {
            // Ignore any entries that are before the start time.
            return;
        } else if (timestamp < getEndTimeTick()) {
            // Update time diff by the requested time
            updateAvValue(timestamp);
        } else if (timestamp >= getEndTimeTick()) {
            while (timestamp >= getEndTimeTick()) {
                finishPrevTimeTick();
                incTimeTick();
                startNewTimeTick();
            }
            return;
        }

    }

    long value = 0;

    long maxValue = 0;

    long minValue = 0;

    long lastUpdateTime = -1;

    /**
     * Console tracing is active only while this is true, and only for the series named by
     * traceName.
     */
    static boolean traceAValue = false;

    static String traceName = "SQLConnections_NumConnections";

    static int seq = 0;


    /**
     * update the average based on the current time and time diff
     * 
     * @param timestamp
     */
    void updateAvValue(long timestamp) {
        long incValue;
        long interval = timestamp - lastUpdateTime;
        if (interval < 0) {
            if (AvTransPerTimeStepCalculator.debugTimeDiff) {
                String time1 = SmTraceLine.preciseLogDateTimeFormat.format(new Date(timestamp));
                String time2 = SmTraceLine.preciseLogDateTimeFormat.format(new Date(lastUpdateTime));
                System.out.println("opps Current Time: " + time1 + " Last time : " + time2 + " find time that was back : " + interval);
            }
            return;
        }
        incValue = interval * getValue();
        totalValue += incValue;
        lastUpdateTime = timestamp;

    }

    /**
     * increment the start and end times for this same series this takes the end of the last time tick and returns and
     * new start time.
     * 
     * 
     */
    void incTimeTick() {
        long newStartTime = getEndTimeTick();
        setStartTimeTick(newStartTime);
        setEndTimeTick(newStartTime + getTickLength());
    }

    /**
     * Return true if the counter will reset itself at each new interval if this is not set. then the last entry from
     * the previous interval will be retained.
     * 
     * @return
     */
    public boolean isResetCounterAtEachInterval() {
        return resetCounterAtEachInterval;
    }

    /**
     * Set the reset counter at each interval. Setting this to true force the counter to reset at teh start of the time
     * tick series to to zero. Setting it to false forcing the last entry of the previous series to be carried over.
     * 
     * This is basically clear the snapshot at the start of the time tick. or have it set the value at the end of the
     * time tick.
     * 
     * @param resetCounterAtEachInterval
     */
    public void setResetCounterAtEachInterval(boolean resetCounterAtEachInterval) {
        this.resetCounterAtEachInterval = resetCounterAtEachInterval;
    }

    /**
     * Set the new starting time of the series based on the current time computed by checkTimeTick
     * 
     */
    void startNewTimeTick() {
        lastUpdateTime = startTimeTick;

        if (isResetCounterAtEachInterval()) {
            value = 0;
        }

        minValue = value;
        maxValue = value;
        totalValue = 0;
    }

    /**
     * return the store type of how this series is stored
     * 
     * @return
     */
    public SmTraceMainInterface.StoreType getStoreType() {
        return getSmTraceMain().getStoreType();
    }

    /**
     * save the data associated with the previous time tick
     * 
     * 
     */
    void finishPrevTimeTick() {

        // Accrues the held value up to the tick end before saving, so the average covers the whole
        // tick. The saved label is the tick start, not its end.
        updateAvValue(getEndTimeTick());

        CountStepData stepData = new CountStepData();
        stepData.timeTickLabel = new Date(getStartTimeTick());
        stepData.value = value;
        stepData.maxValue = maxValue;
        stepData.minValue = minValue;
        stepData.avValue = getAvValue();
        if (traceAValue) {
            if (getSeriesName().equals(traceName)) {
                System.out.println(getSeriesName() + " Saving Time Tick :" + getEndTimeTick() + " " + stepData);
            }
        }
        if (stepData.avValue > globalMaxAvValue) {
            globalMaxAvValue = stepData.avValue;
        }
        saveTimeStep(stepData);
        numFrames++;
    }

    void saveTimeStep(CountStepData obj) {
        getDataList().addFromStepData(obj);
    }

    /**
     * Called after completion of the trace to perform any special clean ups such as closing a file or completing
     * Database
     */
    public void closeTrace() {
        // Saves the current partial tick as a final frame before the data list is closed.
        finishPrevTimeTick();

        getDataList().closeTrace();
    }

    /**
     * Clear all current values. The counter should act as if it was void.
     * 
     */
    public void reset() {
        // lastUpdateTime, tick length and the report flag keep their values. The tick bounds go
        // back to -1, so the next tick check starts again from the selection start time.
        firstDataItem = true;
        startTimeTick = -1;
        endTimeTick = -1;

        value = 0;
        minValue = 0;
        maxValue = 0;

        totalValue = 0;

        globalMinValue = 0;
        globalMaxValue = 0;
        globalMaxAvValue = 0;

        clearDataList();

        numFrames = 0;

    }

    /**
     * Clear the current data list
     */
    void clearDataList() {
        getDataList().clear();
    }

    public void setValue(long value) {
        this.value = value;
        checkRange();
    }

    public long getValue() {
        return value;

    }

    /**
     * Increment the value by 1
     * 
     */
    public void incValue() {
        value += 1;
        checkRange();
    }

    /**
     * decrement the value by 1
     * 
     */
    public void decValue() {
        value -= 1;
        checkRange();
    }

    /**
     * the last code updated time by update call
     * 
     * @return
     */
    public long getLastUpdatedTime() {
        return lastUpdateTime;
    }

    /**
     * time weighted sum of the value over the current time tick
     */
    double totalValue = 0;

    /**
     * Always divides by the full tick length, even for a partial last tick closed by closeTrace. A
     * totalValue of 1200 over a tick of 1000 gives 1.2.
     */
    public double getAvValue() {
        return (totalValue) / getTickLength();
    }

    void print() {

    }

    /**
     * The timestamp is not used and no tick check is made. The sum is set so that getAvValue
     * returns exactly the given value: 7 with a tick of 1000 stores 7000, giving 7.
     */
    public void setValues(long timestamp, long value, long minValue, long maxValue) {
        this.value = value;
        totalValue = value * getTickLength();
        this.minValue = minValue;
        this.maxValue = maxValue;
        checkRange();
    }

    /**
     * The tick check must come before the assignment, so the interval up to this timestamp is
     * weighted by the old value and not the new one.
     */
    public void setValue(long timestamp, long value) {
        checkTimeTick(timestamp);
        this.value = value;
        if (logger.isDebugEnabled()) {
            if (getSeriesName().endsWith("_Active")) {
                logger.debug( getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + "(+1)");
            }
        }
        if (traceAValue) {
            if (getSeriesName().equals(traceName)) {
                System.out.println(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + " set ");
            }
        }
        checkRange();
    }

    /**
     * This a special function call that is only supported by CountCalculator_FloatImpl objects. For this class which
     * stores and integer value it should not be called.
     */
    public void setFloatValue(double value) {
        throw new RuntimeException("Integer values stored not Float values");
    }

    /**
     * This a special function call that is only supported by CountCalculator_FloatImpl objects. For this class which
     * stores and integer value it should not be called.
     */
    public void setFloatValues(long timestamp, double floatValue, double minValue, double maxValue) {
        throw new RuntimeException("Integer values stored not Float values");
    }

    /**
     * This a special function call that is only supported by CountCalculator_FloatImpl objects. For this class which
     * stores and integer value it should not be called.
     */
    public void setFloatValue(long timestamp, double value) {
        throw new RuntimeException("Integer values stored not Float values");
    }

    public void incValue(long timestamp) {
        checkTimeTick(timestamp);
        value += 1;
        if (logger.isDebugEnabled()) {
          if (getSeriesName().endsWith("_Active")) {
              logger.debug( getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + "(+1) : " + new Date(lastUpdateTime));
          }
        }
        checkRange();
    }

    public void decValue(long timestamp) {
        checkTimeTick(timestamp);
        value -= 1;
        if (logger.isDebugEnabled()) {
          if (getSeriesName().endsWith("_Active")) {
              logger.debug( getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + "(-1) : " + new Date(lastUpdateTime));
          }
        }
        checkRange();
    }
    
    /**
     * Returns true if the counter has some data. It checks if it is has been called to set any data yet.
     * This could return true if the data is always zero. 
     * 
     * @return
     */
    public boolean hasSomeData() {
        return !firstDataItem;
    }

    /**
     * Check if the last value was newly added. Update the overall min and max values based on how the series is
     * tracking. i.e. Max and Min values
     */
    void checkRange() {
        // Any set, increment or decrement marks the counter as having data, even when the value
        // stays 0.
        if (firstDataItem) {
            firstDataItem = false;
        }

        if (value > maxValue) {
            maxValue = value;
        }
        if (value < minValue) {
            minValue = value;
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

        String value;
        value = getSeriesName() + ":" + numFrames;
        return value;
    }

    /**
     * This returns the data list which in some context may be a cache to a database and really only internal to the
     * series object.
     * 
     * DataList are created on demand based on store type
     * 
     * @return
     */
    public CountDataList getDataList() {
        // The list is created once, on the first call. A later change of store type keeps
        // returning the list created for the first type.
        switch (getStoreType()) {
            case STORETYPE_Memory:
                if (dataList == null) {
                    dataList = new CountDataList_Memory();
                }
                return dataList;
            case STORETYPE_Disk:
                if (dataList == null) {
                    dataList = new CountDataList_Disk();
                }
                return dataList;
            case STORETYPE_Rdb:
                if (dataList == null) {
                    dataList = new CountDataList_Rdb();
                }
                return dataList;

        }
        throw new RuntimeException("Unknown storage type : " + getStoreType());
    }

    CountDataList dataList = null;

    File saveFile = null;

    FileOutputStream fos = null;

    ObjectOutputStream oos = null;

    ObjectInputStream ois = null;

    boolean isWriting() {
        if (oos != null) {
            return true;
        }
        return false;
    }

    void appendToDisk(CountStepData obj) {
        try {

            if (!isWriting()) {
                openOutputStream();
            }
            oos.writeObject(obj);
            oos.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    boolean isSaveFileExists() {
        if (saveFile == null) {
            return false;
        }
        return saveFile.exists();
    }

    /**
     * One temp file per calculator, created on first use in the trace work directory and removed
     * when the JVM exits.
     */
    File getSaveFile() {
        if (saveFile == null) {
            File tmpDir = getSmTraceMain().getTraceData().getOrCreateWorkTmpDir();
            try {
                saveFile = File.createTempFile(getSeriesName() + "_", ".gz", tmpDir);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            saveFile.deleteOnExit();

        }
        return saveFile;
    }

    void closeOutputStream() {
        try {

            oos.flush();
            fos.flush();
            oos.close();
            fos.close();
            oos = null;
            fos = null;

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new FileOutputStream replaces the file content, so a stream opened again after
     * closeOutputStream starts the file afresh.
     */
    void openOutputStream() {

        if (oos == null) {
            try {
                fos = new FileOutputStream(getSaveFile());
                GZIPOutputStream gz = new GZIPOutputStream(fos);

                oos = new ObjectOutputStream(gz);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    ObjectInputStream getInputStream() {
        try {
            if (ois == null) {
                // caller must close the input stream, it will be cached in ois until then.
                FileInputStream fis = new FileInputStream(getSaveFile());
                GZIPInputStream gs = new GZIPInputStream(fis);
                ois = new ObjectInputStream(gs);
            }
            return ois;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * End of file and any other IOException both end the read by returning null. Only a missing
     * class is raised.
     */
    CountStepData readNext(ObjectInputStream ois) {
        // recover next object from input stream following file position. The caller needs to get the objectinput stream
        // first before calling.

        try {
            CountStepData obj = (CountStepData) ois.readObject();
            return obj;
        } catch (EOFException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

    }

    void closeInputStream(ObjectInputStream ois) {
        try {
            ois.close();
        } catch (IOException e) {
        }
        this.ois = null;

    }

    /**
     * This interface represents the data set that is generated by the series data set. This could be recording disk or
     * memory. It should not be used directly and not by the output system.
     * 
     * The purpose of this class is only to provide an internal storage mechanism.
     * 
     * 
     */
    public interface CountDataList extends Serializable {
        String getSeriesName();

        long getTickLength();

        ArrayList<Date> getTimeTickLabels();

        ArrayList<Long> getValues();

        ArrayList<Long> getMaxValues();

        ArrayList<Long> getMinValues();

        ArrayList<Double> getFloatValues();

        ArrayList<Double> getFloatMaxValues();

        ArrayList<Double> getFloatMinValues();

        ArrayList<Double> getAvValues();

        void addFromStepData(CountStepData stepData);

        void closeTrace();

        void clear();

        /*
         * This data list needs to be reloaded if it does not contain any data.
         */

        void load();
    }

    /**
     * This is a common base class for the Data List classes
     * 
     * 
     */
    abstract class CountDataList_Abstract implements CountDataList {

        ArrayList<Long> values = new ArrayList<Long>();

        ArrayList<Long> maxValues = new ArrayList<Long>();

        ArrayList<Long> minValues = new ArrayList<Long>();

        ArrayList<Double> avValues = new ArrayList<Double>();

        ArrayList<Date> timeTickLabel = new ArrayList<Date>();

        public String getSeriesName() {
            return CountCalculator.this.getSeriesName();
        }

        public long getTickLength() {
            return tickLength;
        }

        /*
         * (non-Javadoc)
         * @see com.ca.siteminder.policytraceanalysis.cmd.CountCalculator.CountDataList#getValues()
         */
        public ArrayList<Long> getValues() {
            return values;
        }

        public ArrayList<Long> getMaxValues() {
            return maxValues;
        }

        public ArrayList<Long> getMinValues() {
            return minValues;
        }

        /**
         * The integer data lists hold no float values, so these accessors always throw.
         */
        public ArrayList<Double> getFloatValues() {
            throw new RuntimeException("Integer values stored not Float values");
        }

        public ArrayList<Double> getFloatMaxValues() {
            throw new RuntimeException("Integer values stored not Float values");
        }

        public ArrayList<Double> getFloatMinValues() {
            throw new RuntimeException("Integer values stored not Float values");
        }

        public ArrayList<Double> getAvValues() {
            return avValues;
        }

        public ArrayList<Date> getTimeTickLabels() {
            return timeTickLabel;
        }

        public void addFromStepData(CountStepData stepData) {
            timeTickLabel.add(stepData.timeTickLabel);
            values.add(stepData.value);
            maxValues.add(stepData.maxValue);
            minValues.add(stepData.minValue);
            avValues.add(stepData.avValue);
        }

        /**
         * New lists are assigned instead of clearing the old ones, so lists already handed out by
         * the getters keep their earlier contents.
         */
        public void clear() {
            values = new ArrayList<Long>();
            maxValues = new ArrayList<Long>();
            minValues = new ArrayList<Long>();
            avValues = new ArrayList<Double>();
            timeTickLabel = new ArrayList<Date>();

        }

    }

    /**
     * This Class store most of the data in memory and is effectively an ArrayList
     * 
     * 
     */
    class CountDataList_Memory extends CountDataList_Abstract {
        CountDataList_Memory() {
        }

        public void closeTrace() {
        }

        public void clear() {
            super.clear();
        }

        public void load() {
            // do nothing
        }

    }

    /**
     * This Class cache its data in a binary file so that very large files can be disk cached when necessary.
     * 
     * 
     */
    class CountDataList_Disk extends CountDataList_Abstract {

        CountDataList_Disk() {
        }

        /**
         * Steps go only to the file and not to the in-memory lists. Those lists are filled from
         * the file by checkLoad when first read.
         */
        @Override
        public void addFromStepData(CountStepData stepData) {
            try {

                if (!isWriting()) {
                    openOutputStream();
                }
                oos.writeObject(stepData);
                oos.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void closeTrace() {
            closeOutputStream();
        }

        @Override
        public void clear() {
            // getSaveFile creates the temp file if there is none yet, so this can create a file
            // and delete it straight away.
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
            // read from disk the CountStepData items and append to data
            if (isSaveFileExists()) {
                ObjectInputStream ois = getInputStream();
                while (true) {
                    CountStepData stepData = readNext(ois);
                    if (stepData == null) {
                        break;
                    }
                    super.addFromStepData(stepData);
                }
                closeInputStream(ois);
            }

        }

        /**
         * The writer is closed first so the gzip stream is completed before the file is read back.
         * Data is read from disk only while the in-memory lists are empty.
         */
        void checkLoad() {
            if (isWriting()) {
                closeOutputStream();
            }
            if (timeTickLabel.size() == 0) {
                load();
            }
        }

        public ArrayList<Long> getValues() {
            checkLoad();
            return super.getValues();
        }

        public ArrayList<Long> getMaxValues() {
            checkLoad();
            return super.getMaxValues();
        }

        public ArrayList<Long> getMinValues() {
            checkLoad();
            return super.getMinValues();
        }

        public ArrayList<Double> getAvValues() {
            checkLoad();
            return super.getAvValues();
        }

        public ArrayList<Date> getTimeTickLabels() {
            checkLoad();
            return super.getTimeTickLabels();
        }

    }

    /**
     * This data list use the internal TraceDataDBConnection database to store the data.
     * 
     * 
     */

    class CountDataList_Rdb extends CountDataList_Abstract {

        CountDataList_Rdb() {
        }

        String saveName = null;

        /**
         * Rows are keyed by group tag id plus series name. The key is computed once, so both parts
         * must be set before the first save or clear.
         */
        String getSaveName() {
            if (saveName == null) {
                saveName = getParentItem().getGroupTagId() + "_" + getSeriesName();
            }
            return saveName;
        }

        TraceDataDBConnection getRdb() {

            return getSmTraceMain().getRdb();
        }

        /**
         * No commit happens here. Saved rows stay in the open transaction until closeTrace, and
         * any failure rolls the whole transaction back before rethrowing.
         */
        @Override
        public void addFromStepData(CountStepData stepData) {
            try {

                SeriesDataCountStep stepDataRow = getRdb().getSeriesDataCountStepFactory().newRow();

                stepDataRow.setSeriesName(getSaveName());

                stepDataRow.setTimeTick(stepData.timeTickLabel.getTime());
                stepDataRow.setValue(stepData.value);
                stepDataRow.setMinValue(stepData.minValue);
                stepDataRow.setMaxValue(stepData.maxValue);
                stepDataRow.setAvValue(stepData.avValue);
                stepDataRow.save();
            } catch (RuntimeException e) {
                getRdb().rollbackTransaction();
                throw e;
            } catch (Exception e) {
                getRdb().rollbackTransaction();
                throw new RuntimeException(e);
            }

        }

        public void closeTrace() {
            // Commits the rows added since the last commit, if a transaction is open.
            if (getRdb().inTransaction()) {
                getRdb().commitTransaction();
            }
        }

        /**
         * Runs in its own transaction, committed at once, separate from the one that closeTrace
         * commits.
         */
        @Override
        public void clear() {
            try {

                getRdb().startTransaction();
                getRdb().getSeriesDataFactory().clearSeries(getSaveName());

                getRdb().commitTransaction();
                super.clear();
            } catch (RuntimeException e) {
                getRdb().rollbackTransaction();
                throw e;
            } catch (Exception e) {
                getRdb().rollbackTransaction();
                throw new RuntimeException(e);
            }

        }

        /**
         * Values for this list are always read from the database by the getters, so nothing is
         * loaded here.
         */
        @Override
        public void load() {

            // for this item we should add them into the arraylists

        }

        /**
         * This returns a computed field value based on the enum type requested. Only certain values are valid that are
         * long such as the raw value the min value and the max value. This will load all the data from the database.
         */
        public ArrayList<Long> getLongValues(ValueType valueType) {
            // Each call queries the database again, ordered by time tick. Labels are filled only
            // while the label list is empty, so they are loaded once and match the row order.
            try {
                SeriesDataCountStepStmt stmt = getRdb().getSeriesDataCountStepFactory().newStmt();
                stmt.whereSeriesName(getSaveName());
                stmt.orderByTimeTick();
                ArrayList<Long> values = new ArrayList<Long>();
                boolean addTimeTick = false;
                if (timeTickLabel.size() == 0) {
                    addTimeTick = true;
                }
                for (SeriesDataCountStep stepData : stmt.execute()) {
                    if (addTimeTick) {
                        timeTickLabel.add(new Date(stepData.getTimeTick()));
                    }
                    switch (valueType) {
                        case Val:
                            values.add(stepData.getValue());
                            break;
                        case Min:
                            values.add(stepData.getMinValue());
                            break;
                        case Max:
                            values.add(stepData.getMaxValue());
                            break;

                        // Av is the only value type that reaches this branch.
                        default:
                            throw new RuntimeException("Unable to get Long value for " + valueType);
                    }
                }
                return values;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }

        /**
         * This returns a computed field value based on the enum type requested. Only certain values are valid that are
         * Double such as the Av value. This will load all the data from the database.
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

                for (SeriesDataCountStep stepData : stmt.execute()) {
                    if (addTimeTick) {
                        timeTickLabel.add(new Date(stepData.getTimeTick()));
                    }
                    switch (valueType) {
                        case Av:
                            values.add(stepData.getAvValue());
                            break;
                        default:
                            throw new RuntimeException("Unable to get Double value for " + valueType);
                    }
                }
                return values;
            } catch (Exception e) {
                throw new RuntimeException(e);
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

        /**
         * getValues is called only for its side effect of filling the labels.
         */
        public ArrayList<Date> getTimeTickLabels() {

            if (timeTickLabel.size() == 0) {
                getValues();

            }
            return timeTickLabel;
        }

    }


}
