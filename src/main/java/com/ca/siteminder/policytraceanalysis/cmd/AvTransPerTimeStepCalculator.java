/*
 * Turns a stream of timestamped counter changes into fixed-length time steps. Each step holds the
 * counter's final value, its minimum and maximum, and its time-weighted average over the step.
 * Callers pass a timestamp to setValue, incValue or decValue; checkTimeTick first moves the open
 * step forward, closing every step the timestamp has passed, while updateAvValue adds value times
 * elapsed milliseconds to a running total. Each closed step becomes an AvTimeStepData that
 * finishPrevTimeTick hands to a CountDataList picked by the parent's store type: in-memory lists,
 * a gzip file of serialized objects, or database rows. closeTrace must be called to close the last
 * open step and to flush or commit the store.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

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
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class AvTransPerTimeStepCalculator extends SmTraceMainChild_Abstract {
    static Logger logger = Logger.getLogger(AvTransPerTimeStepCalculator.class);
    /**
     * Strips a trailing CountSubtype suffix: "Threads.Max" gives "Threads", while "Threads.Other"
     * or a name with no dot comes back unchanged. Only the first subtype that matches, in enum
     * order, is removed.
     */
    public static String getBaseCalcName(String name) {
        if (name.indexOf(".")!=-1) {
            for (CountSubtype subtype : Arrays.asList(CountSubtype.values())) 
                if (name.endsWith("."+subtype.toString())){
                    return name.substring(0,name.length()-subtype.toString().length() - 1);
                }
        }
        return name;
    }
    /**
     * Reads the text after the last dot as a subtype, so "Threads.Average" gives Average. With no
     * dot, or with a suffix that is not an enum constant (valueOf throws), it falls back to Value.
     */
    public static CountSubtype getCalcSubtype(String name) {
        int idx = name.lastIndexOf('.');
        if (idx==-1)
            return CountSubtype.Value;
        String subtype = name.substring(idx+1);
        try {
        return CountSubtype.valueOf(subtype);
        } catch (IllegalArgumentException exp) {
            System.out.println("Subtype of : "+subtype+" not found ");
            return CountSubtype.Value;
        }
    }
    static final String COUNTER_ActiveThreads = "ActiveThreads";
    String seriesName="";
    boolean firstDataItem = true;
    /**
     * Global extremes start at 0 and checkRange only widens them, so the global minimum never goes
     * above 0 and the global maximum never below 0.
     */
    long globalMinValue = 0;
    long globalMaxValue = 0;
    double globalMaxAvValue = 0;
    long numFrames = 0;
    /**
     * Bounds of the open step in milliseconds, start inclusive and end exclusive; -1 means no step
     * has begun, and the next timestamp then opens the first one.
     */
    long startTimeTick = -1;
    long endTimeTick = -1;
    /**
     * Step length in milliseconds, also the divisor of the average.
     */
    long tickLength = 1000;
    /**
     * Shared by all instances; set while a timestamp goes backwards.
     */
    static boolean lastTimeWasInError=false;
    static boolean debugTimeDiff=true;
    /**
     * When true each new step starts its value, minimum and maximum at 0 instead of carrying the
     * previous value over.
     */
    boolean resetCounterAtEachInterval=true;
    public AvTransPerTimeStepCalculator(String seriesName) {
        this.seriesName = seriesName;
    }
    public String getSeriesName() {
        return seriesName;
    }
    public long getGlobalMinValue() {
        return globalMinValue;
    }
    public long getGlobalMaxValue() {
        return globalMaxValue;
    }
    public double getGlobalMaxAvValue() {
        return globalMaxAvValue;
    }
    public long getNumFrames() {
        return numFrames;
    }
    public long getTickLength() {
        return tickLength;
    }

    public void setTickLength(long tickLength) {
        this.tickLength = tickLength;
    }

    public long getStartTimeTick() {
        return startTimeTick;
    }
    public void setStartTimeTick(long startTimeTick) {
        this.startTimeTick = startTimeTick;
    }
    public long getEndTimeTick() {
        return endTimeTick;
    }
    public void setEndTimeTick(long endTimeTick) {
        this.endTimeTick = endTimeTick;
    }
    /**
     * Returns how far past the current end a timestamp lies, but only once it is at least a full
     * step beyond that end; otherwise it returns 0. With end 6000 and step 1000, 6500 gives 0 and
     * 7200 gives 1200. Before any step exists it gives 0.
     */
    public long getTimeTickDiff(long timestamp) {
        if (getStartTimeTick()==-1) {
            return 0;
        }
        if (timestamp < getStartTimeTick()) {
            return 0;
        }
        if (timestamp < getEndTimeTick()) {
            return 0;
        }
        if (timestamp < getEndTimeTick()+getTickLength()) {
            return 0;
        }
        long delta = (timestamp - getEndTimeTick());
        return delta;
    }
    
    /**
     * Moves the open step so it contains the timestamp before the caller changes the value, so the
     * area for the old value is booked up to this moment first.
     */
    public void checkTimeTick(long timestamp) {
        if (lastUpdateTime==timestamp) { // already updated reading for timestamps less seconds level
            return;
        }
        // The first timestamp opens a step of one tick length at that exact time, e.g. 5000 gives
        // [5000, 6000).
        if (getStartTimeTick()==-1) {
            setStartTimeTick(timestamp);
            setEndTimeTick(timestamp+getTickLength());
            startNewTimeTick();
        } else {
            if (timestamp < getStartTimeTick()) {
                // timestamps before the current tick are ignored
                return;
            } else if (timestamp < getEndTimeTick()) {
                // Inside the open step only the area is updated.
                updateAvValue(timestamp);
            } else if (timestamp >= getEndTimeTick()) {
                // Closes each step the timestamp has passed, empty ones included. With step [5000,
                // 6000) and timestamp 8200, this saves the steps starting 5000, 6000 and 7000 and
                // leaves [8000, 9000) open.
                do {
                    finishPrevTimeTick();
                    incTimeTick();
                    startNewTimeTick();
                } while (timestamp >= getEndTimeTick());
                // Books the time from the new step's start up to the timestamp at the value held
                // then.
                updateAvValue(timestamp);
            }
        }
    }
    /**
     * Adds the area under the counter since lastUpdateTime: with value 3 from 5000 to 5400 the
     * total grows by 1200. A timestamp earlier than lastUpdateTime changes nothing except the
     * shared error flag and an optional printout.
     */
    void updateAvValue(long timestamp) {
        long interval = timestamp - lastUpdateTime;
        if (interval<0) {
            lastTimeWasInError=true;
            if (debugTimeDiff && lastTimeWasInError) {
                String time1String = SmTraceLine.preciseLogDateTimeFormat.format(new Date(timestamp));
                String time2String = SmTraceLine.preciseLogDateTimeFormat.format(new Date(lastUpdateTime));
                System.out.println("opps Current Time: "+time1String+ " Last time : "+time2String+" find time that was back : "+interval);
            }
            return;
        }
        lastTimeWasInError=false;
        long incValue = interval * getValue();
        totalValue += incValue;
        lastUpdateTime = timestamp;
    }
    /**
     * Steps are contiguous: the new start is the old end, so no time falls between steps.
     */
    void incTimeTick()  {
        long newStartTime = getEndTimeTick();
        setStartTimeTick(newStartTime);
        setEndTimeTick(newStartTime + getTickLength());
    }
    /**
     * State of the open step: the current counter, its extremes within the step, the time up to
     * which the area has been booked, and that area in value-milliseconds.
     */
    long value=0;
    long maxValue=0;
    long minValue=0;
    long lastUpdateTime=-1;
    double totalValue=0.0;
    public boolean isResetCounterAtEachInterval() {
        return resetCounterAtEachInterval;
    }
    public void setResetCounterAtEachInterval(boolean resetCounterAtEachInterval) {
        this.resetCounterAtEachInterval = resetCounterAtEachInterval;
    }
    /**
     * Starts the area at the step's start so the first update books time from there; with the
     * reset flag on, the counter goes back to 0 and min and max start from it.
     */
    void startNewTimeTick()  {
        lastUpdateTime = startTimeTick;
        if (isResetCounterAtEachInterval()) {
            value = 0;
        }
        minValue = value;
        maxValue = value;
        totalValue = 0.0;
    }
    /**
     * Debug switches shared by all instances: when on, the series with this name prints each saved
     * step and each set.
     */
    static boolean traceAValue=false;
    static String traceName = "StatThreads_DeltaMsgs";

    public SmTraceMainInterface.StoreType getStoreType() {
        return getSmTraceMain().getStoreType();
    }
    /**
     * Books the remaining time up to the step end at the current value, then saves the step
     * labelled by its start. Continuing the example, value 4 from 5400 to 6000 adds 2400, giving a
     * total of 3600 and an average of 3.6.
     */
    void finishPrevTimeTick()  {
        updateAvValue(getEndTimeTick());
        AvTimeStepData stepData = new AvTimeStepData();
        stepData.timeTickLabel = new Date(getStartTimeTick());
        stepData.value = value;
        stepData.maxValue = maxValue;
        stepData.minValue = minValue;
        stepData.avValue = getAvValue();
        if (traceAValue && getSeriesName().equals(traceName)) {
            System.out.println(getSeriesName() + " Saving Time Tick :" + getEndTimeTick() + " " + stepData);
        }
        if (stepData.avValue > globalMaxAvValue) {
            globalMaxAvValue = stepData.avValue;
        }
        saveTimeStep(stepData);
        numFrames += 1;
    }
    
    void saveTimeStep(AvTimeStepData obj) {
        getDataList().addFromStepData(obj);
    }
    /**
     * Closes the still open step, which no later timestamp will close, then lets the store flush
     * or commit.
     */
    public void closeTrace(){
        finishPrevTimeTick();
        getDataList().closeTrace();
    }
    /**
     * Clears step state, global state and the stored steps so the same series can be filled again;
     * the next timestamp opens a new first step.
     */
    public void reset() {
        firstDataItem = true;
        startTimeTick = -1;
        endTimeTick = -1;
        value=0;
        minValue=0;
        maxValue=0;
        totalValue=0.0;
        globalMinValue = 0;
        globalMaxValue = 0;
        globalMaxAvValue = 0;
        clearDataList();
        numFrames = 0;
    }
    void clearDataList(){
        getDataList().clear();
    }
    /**
     * Changes without a timestamp neither move steps nor book area; they only update the value and
     * the extremes.
     */
    public void setValue(long value) {
        this.value=value;
        checkRange();
    }
    public long getValue() {
        return value;
    }
    public void incValue() {
        value += 1;
        checkRange();
    }
    public void decValue() {
        value -= 1;
        checkRange();
    }
    
    /**
     * Time-weighted mean over the whole step: the booked area divided by the step length, e.g.
     * 3600 / 1000 = 3.6.
     */
    public double getAvValue() {
        return totalValue/getTickLength();
    }
    void print() {
    }
    /**
     * The timestamp is processed before the new value is stored, so the old value is credited up
     * to this moment and the new one only from here on.
     */
    public void setValue(long timestamp, long value) {
        checkTimeTick(timestamp);
        this.value = value;
        if (logger.isDebugEnabled() && getSeriesName().endsWith("_Active")) {
            logger.debug(getSeriesName()+" Last Update Time :"+lastUpdateTime+"  "+value+"(+1)");
        }
        if (traceAValue && getSeriesName().equals(traceName)) {
            System.out.println(getSeriesName()+" Last Update Time :"+lastUpdateTime+"  "+value +" set ");
        }
        checkRange();
    }

    public void incValue(long timestamp) {
        checkTimeTick(timestamp);
        value += 1;
        if (logger.isDebugEnabled() && getSeriesName().endsWith("_Active")) {
            logger.debug(getSeriesName()+" Last Update Time :"+lastUpdateTime+"  "+value+"(+1) : "+new Date(lastUpdateTime));
        }
        checkRange();
    }

    public void decValue(long timestamp) {
        checkTimeTick(timestamp);
        value -= 1;
        if (logger.isDebugEnabled() && getSeriesName().endsWith("_Active")) {
            logger.debug(getSeriesName()+" Last Update Time :"+lastUpdateTime+"  "+value+"(-1) : "+new Date(lastUpdateTime));
        }
        checkRange();
    }
    /**
     * True once any value change has run checkRange, even if the value stayed 0.
     */
    public boolean hasSomeData() {
        return !firstDataItem;
    }
    /**
     * Widens both the open step's extremes and the global extremes after every change.
     */
    void checkRange() {
        if (firstDataItem) {
            firstDataItem = false;
        }
        if (value > maxValue) {
            maxValue = value;
        }
        if (value < minValue) {
            minValue = value;
        }
        if (value > globalMaxValue) {
            globalMaxValue = value;
        }
        if (value < globalMinValue) {
            globalMinValue = value;
        }
    }

    /**
     * Name suffixes parsed by getBaseCalcName and getCalcSubtype.
     */
    public static enum CountSubtype {Max,Min,Average,Value};
    @Override
    public String toString() {
        String value = getSeriesName() +":"+numFrames;
        return value;
    }
    /**
     * Storage for closed steps as five parallel columns: index i of each list describes the same
     * step.
     */
    public static interface CountDataList extends Serializable {
        public String getSeriesName();
        public long getTickLength() ;
        public ArrayList<Long> getValues();
        public ArrayList<Long> getMaxValues();
        public ArrayList<Long> getMinValues();
        public ArrayList<Double> getAvValues();
        public ArrayList<Date> getTimeTickLabels();
        public void addFromStepData(AvTimeStepData stepData);
        public void closeTrace();
        public void clear();
        public void load();
    }
    /**
     * Created lazily by getDataList.
     */
    CountDataList dataList=null;
    /**
     * Inner class, so series name and tick length are read live from the owning calculator. The
     * lists hold one entry per saved step in save order.
     */
    abstract class CountDataList_Abstract implements CountDataList {
        public String getSeriesName() {
            return AvTransPerTimeStepCalculator.this.getSeriesName();
        }
        public long getTickLength() {
            return AvTransPerTimeStepCalculator.this.tickLength;
        }
        ArrayList<Long> values = new ArrayList<Long>();
        ArrayList<Long> maxValues = new ArrayList<Long>();
        ArrayList<Long> minValues = new ArrayList<Long>();
        ArrayList<Double> avValues = new ArrayList<Double>();
        ArrayList<Date> timeTickLabel= new ArrayList<Date>();
        public ArrayList<Long> getValues() {
            return values;
        }
        public ArrayList<Long> getMaxValues() {
            return maxValues;
        }
        public ArrayList<Long> getMinValues() {
            return minValues;
        }
        public ArrayList<Double> getAvValues() {
            return avValues;
        }
        public ArrayList<Date> getTimeTickLabels() {
            return timeTickLabel;
        }
        public void addFromStepData(AvTimeStepData stepData) {
            timeTickLabel.add(stepData.timeTickLabel);
            values.add(stepData.value);
            maxValues.add(stepData.maxValue);
            minValues.add(stepData.minValue);
            avValues.add(stepData.avValue);
        }
        /**
         * Replaces the lists rather than emptying them, so a list returned earlier keeps its old
         * entries.
         */
        public void clear() {
            values =new ArrayList<Long>();
            maxValues =new ArrayList<Long>();
            minValues =new ArrayList<Long>();
            avValues =new ArrayList<Double>();
            timeTickLabel =new ArrayList<Date>();
        }
    }
    /**
     * Keeps every step in the inherited lists; there is nothing to flush or load.
     */
    class CountDataList_Memory extends CountDataList_Abstract {
        public void closeTrace() {
        }
        public void clear() {
            super.clear();
        }
        public void load() {
        }
    }
    /**
     * Writes steps to a gzip file of serialized objects and reads them back into the inherited
     * lists only when a getter is called.
     */
    class CountDataList_Disk extends CountDataList_Abstract {
        /**
         * Leaves the in-memory lists untouched; each object is flushed right after it is written.
         */
        public void addFromStepData(AvTimeStepData stepData) {
            try {
                if (!isWriting())
                    openOutputStream();
                oos.writeObject(stepData);
                oos.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }
        public void closeTrace() {
            closeOutputStream();
        }
        /**
         * Closes the writer before deleting so the file is not still held open.
         */
        public void clear() {
            if (isWriting())
                closeOutputStream();
            File file = getSaveFile();
            if (file.exists())
                file.delete();
            super.clear();
        }
        /**
         * Reads objects until readNext returns null, appending each to the lists, then closes and
         * forgets the reader.
         */
        public void load() {
            if (!isSaveFileExists())
                return;
            ObjectInputStream ois = getInputStream();
            while (true) {
                AvTimeStepData stepData = readNext(ois);
                if (stepData==null)
                    break;
                super.addFromStepData(stepData);
            }
            closeInputStream(ois);
        }
        /**
         * Closing the writer first finishes the gzip stream so the whole file can be read. Loading
         * happens only while the lists are empty, so later getter calls reuse the loaded lists.
         */
        void checkLoad() {
            if (isWriting())
                closeOutputStream();
            if (timeTickLabel.size()==0)
                load();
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
     * An open object stream means the save file is being written.
     */
    boolean isWriting() {
        if (oos!=null)
            return true;
        return false;
    }
    /**
     * Same write path as CountDataList_Disk.addFromStepData.
     */
    void appendToDisk(AvTimeStepData obj) {
        try {
            if (!isWriting())
                this.openOutputStream();
            oos.writeObject(obj);
            oos.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    boolean isSaveFileExists() {
        if (saveFile==null)
            return false;
        return saveFile.exists();
    }
    static int seq=0;
    File saveFile=null;
    FileOutputStream fos  = null;
    ObjectOutputStream oos=null;
    ObjectInputStream ois=null;
    /**
     * Creates the temp file once per calculator in the work directory, named after the series with
     * a .gz suffix, and marks it for deletion when the JVM exits.
     */
    File getSaveFile() {
        if (saveFile==null) {
            File tmpDir = getSmTraceMain().getTraceData().getOrCreateWorkTmpDir();
            try {
                saveFile = File.createTempFile(getSeriesName()+"_", ".gz", tmpDir);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            saveFile.deleteOnExit();
        }
        return saveFile;
    }
    /**
     * Requires open streams. Closing the object stream also finishes the gzip data; nulling both
     * fields makes isWriting false so the next write reopens.
     */
    void closeOutputStream() {
        try {
            oos.flush();
            fos.flush();
            oos.close();
            fos.close();
            oos=null;
            fos=null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * The stack is file, then gzip, then object serialization; the ObjectOutputStream writes its
     * header when created.
     */
    void openOutputStream() {
        if (oos==null) {
            try {
                fos   = new FileOutputStream(getSaveFile());
                GZIPOutputStream gz = new GZIPOutputStream(fos);
                oos   = new ObjectOutputStream(gz);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
        
    /**
     * Caches the reader in a field; it stays open until closeInputStream, so repeated calls
     * continue from the same position.
     */
    ObjectInputStream getInputStream() {
        try {
            if (ois==null) {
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
     * Null marks the end for load: end of file and any other I/O error both stop reading, while a
     * missing class is thrown.
     */
    AvTimeStepData readNext(ObjectInputStream ois) {
        try {
            return (AvTimeStepData) ois.readObject();
        } catch (EOFException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Close errors are ignored; clearing the field makes the next getInputStream start from the
     * beginning of the file.
     */
    void closeInputStream(ObjectInputStream ois) {
        try {
            ois.close();
        } catch (IOException e) {
        }
        this.ois = null;
    }
    /**
     * Selects which column a database query returns.
     */
    enum ValueType {Val,Min,Max,Av}
    /**
     * Saves each step as a database row keyed by the save name and reads columns back by a query
     * on every getter call.
     */
    class CountDataList_Rdb extends CountDataList_Abstract {
        String saveName= null;
        /**
         * Joins the parent's group tag id and the series name, e.g. "G1_Threads", so equal series
         * names in different groups do not share rows; computed once.
         */
        String getSaveName() {
            if (saveName==null) {
                saveName = getParentItem().getGroupTagId() + "_"+ getSeriesName();
            }
            return saveName;
        }
        TraceDataDBConnection getRdb() {
            return getSmTraceMain().getRdb();
        }
        /**
         * Builds and saves one row per step; on failure the transaction is rolled back and the
         * error is rethrown, with checked exceptions wrapped.
         */
        public void addFromStepData(AvTimeStepData stepData) {
            try {
                SeriesDataCountStep stepDataRow = getRdb().getSeriesDataCountStepFactory().newRow();
                stepDataRow.setSeriesName(getSaveName());
                stepDataRow.setTimeTick(stepData.timeTickLabel.getTime());
                stepDataRow.setValue(stepData.value);
                stepDataRow.setMinValue(stepData.minValue);
                stepDataRow.setMaxValue(stepData.maxValue);
                stepDataRow.setAvValue(stepData.avValue);
                stepDataRow.save();
            } catch(RuntimeException exp) {
                getRdb().rollbackTransaction();
                throw exp;
            } catch(Exception exp) {
                getRdb().rollbackTransaction();
                throw new RuntimeException(exp);
            }
        }
        /**
         * Commits only when a transaction is open.
         */
        public void closeTrace() {
            if (getRdb().inTransaction()) {
                getRdb().commitTransaction();
            }
        }
        /**
         * Deletes this series' rows in a transaction of its own before emptying the local lists.
         */
        public void clear() {
            try {
                getRdb().startTransaction();
                getRdb().getSeriesDataFactory().clearSeries(getSaveName());
                getRdb().commitTransaction();
                super.clear();
            } catch(RuntimeException exp) {
                getRdb().rollbackTransaction();
                throw exp;
            } catch(Exception exp) {
                getRdb().rollbackTransaction();
                throw new RuntimeException(exp);
            }
        }
        public void load() {
        }
        /**
         * Queries all rows of the series ordered by time tick and returns the chosen long column.
         * Labels are filled from the same rows only while the label list is empty, so they are
         * built once. Av is refused here, and any failure comes out wrapped in a RuntimeException.
         */
        public ArrayList<Long> getLongValues(ValueType valueType) {
            try {
                SeriesDataCountStepStmt stmt= getRdb().getSeriesDataCountStepFactory().newStmt();
                stmt.whereSeriesName(getSaveName());
                stmt.orderByTimeTick();
                ArrayList<Long> values = new ArrayList<Long>();
                boolean addTimeTick = false;
                if (timeTickLabel.size()==0) {
                    addTimeTick = true;
                }
                
                for (SeriesDataCountStep stepData: stmt.execute()) {
                    if (addTimeTick)
                        timeTickLabel.add(new java.util.Date(stepData.getTimeTick()));
                    switch (valueType) {
                    case Max: values.add(stepData.getMaxValue());break;
                    case Val: values.add(stepData.getValue()); break;
                    case Min: values.add(stepData.getMinValue());break;
                    default: 
                        throw new RuntimeException("Unable to get Long value for "+valueType);
                    }
                }
                return values;
            } catch(Exception exp) {
                throw new RuntimeException(exp);
            }
        }
        /**
         * Same query for the one double column; only Av is accepted.
         */
        public ArrayList<Double> getDoubleValues(ValueType valueType) {
            try {
                SeriesDataCountStepStmt stmt= getRdb().getSeriesDataCountStepFactory().newStmt();
                stmt.whereSeriesName(getSaveName());
                stmt.orderByTimeTick();
                boolean addTimeTick = false;
                if (timeTickLabel.size()==0) {
                    addTimeTick = true;
                }
                ArrayList<Double> values = new ArrayList<Double>();
                for (SeriesDataCountStep stepData: stmt.execute()) {
                    if (addTimeTick)
                        timeTickLabel.add(new java.util.Date(stepData.getTimeTick()));
                    switch (valueType) {
                    case Av: values.add(stepData.getAvValue()); break;
                    default: throw new RuntimeException("Unable to get Double value for "+valueType);
                    }
                }
                return values;
            } catch(Exception exp) {
                throw new RuntimeException(exp);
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
         * Labels come from the rows read by getLongValues, which fills them only while the list is
         * empty.
         */
        public ArrayList<Date> getTimeTickLabels() {
            if (timeTickLabel.size()==0) {
                getValues(); // this will write label
            }
            return timeTickLabel;
        }
    }
    /**
     * Builds the store on first use from the parent's store type; later calls return that same
     * object even if the store type changes.
     */
    public CountDataList getDataList() {
        switch(getStoreType()) {
        case STORETYPE_Memory:{
            if (dataList==null) {
                dataList = new CountDataList_Memory();
            }
            return dataList;
        }
        case STORETYPE_Disk: {
            if (dataList==null) {
                dataList = new CountDataList_Disk();
            }
            return dataList;
        }
        case STORETYPE_Rdb:{
            if (dataList==null) {
                dataList = new CountDataList_Rdb();
            }
            return dataList;
        }
        default: 
            throw new RuntimeException("Unknown storage type : "+getStoreType());
        }
    }
}
