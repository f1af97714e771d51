/*
 * Parses a format line of bracketed column names into an ordered column list and a name-to-index
 * map, tags it with a log source type, and persists it as a small key=value file. A process-wide
 * current format lives in a static field. setFmt replaces it unless the fixed-format flag is set,
 * getFmt loads it from map.txt when needed, and saveFmtInDir writes it back out. The static
 * factories differ only in the source type they assign, and newLine creates SmTraceLine objects
 * bound to a format.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class SmTraceLineFmt {

    public static enum KnownFields {

        Pid,
        Tid,
        Date,
        Time,
        PreciseTime,
        Message,
        SrcFile,
        Function,
        TransactionID,
        Query,
        Data,
        ExecutionTime
    }

    /**
     * saveFmt writes the constant by name and getFmt restores it with valueOf, so renaming a
     * constant makes existing map files fail to load.
     */
    public static enum LogSrcType {

        SmPsLog, SmTraceLog, SMAgentLog, SmAgentTraceLog,
        ImJBossServerLog, SmWWSIAgentLog, CADirQueryLog,
        OracleLdapAccessLog,
        OdbcTraceLog
    }

    /**
     * Column names in the order they appear in the format line; position i here matches the index
     * stored for that name in nameToColumnMap.
     */
    ArrayList<String> columns = new ArrayList<String>();

    public ArrayList<String> getColumns() {
        return columns;
    }
    /**
     * For a duplicated name the map keeps the later index, while columns keeps both entries.
     */
    HashMap<String, Integer> nameToColumnMap = new HashMap<String, Integer>();

    public HashMap<String, Integer> getNameToColumnMap() {
        return nameToColumnMap;
    }

    /**
     * Only stored and persisted here: saveFmt writes it and getFmt(File) reads it back, defaulting
     * to false.
     */
    boolean preciseTimeFmtBug = false;

    public boolean hasPreciseTimeFmtBug() {
        return preciseTimeFmtBug;
    }

    public void setPreciseTimeFmtBug(boolean preciseTimeFmtBug) {
        this.preciseTimeFmtBug = preciseTimeFmtBug;
    }
    
    /**
     * Static, so one setting applies to every format in the process; within this class only its
     * accessors touch it.
     */
    static boolean ignoreMissingDate = false;
    
    public static void setIgnoreMissingDate(boolean ignoreMissingDate) {
        SmTraceLineFmt.ignoreMissingDate = ignoreMissingDate;
    }
    
    public static boolean isIgnoreMissingDate() {
        return SmTraceLineFmt.ignoreMissingDate;
    }

    File fmtLineFile = null;

    public File getFmtLineFile() {
        return fmtLineFile;
    }

    public void setFmtLineFile(File traceLineFile) {
        this.fmtLineFile = traceLineFile;
    }

    /**
     * Each factory parses the line through the constructor and then replaces the default
     * SmTraceLog source type; buildSmPSTraceLogFormat assigns the same value the default already
     * has.
     */
    public static SmTraceLineFmt buildSmPSLogFormat(String fmtLine) {
        SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
        fmt.setLogSrcType(LogSrcType.SmPsLog);
        return fmt;
    }

    public static SmTraceLineFmt buildSmPSTraceLogFormat(String fmtLine) {
        SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
        fmt.setLogSrcType(LogSrcType.SmTraceLog);
        return fmt;
    }
    
    public static SmTraceLineFmt buildSmAgentLogFormat(String fmtLine) {
        SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
        fmt.setLogSrcType(LogSrcType.SmAgentTraceLog);
        return fmt;
    }
    
    public static SmTraceLineFmt buildJBossServerLogFormat(String fmtLine) {
        SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
        fmt.setLogSrcType(LogSrcType.ImJBossServerLog);
        return fmt;
    }
    
    public static SmTraceLineFmt buildWWSILogFormat(String fmtLine) {
        SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
        fmt.setLogSrcType(LogSrcType.SmWWSIAgentLog);
        return fmt;
    }

    public static SmTraceLineFmt buildCADirQueryLogFormat(String fmtLine) {
        SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
        fmt.setLogSrcType(LogSrcType.CADirQueryLog);
        return fmt;
    }
    
    public static SmTraceLineFmt buildOdbcTraceLogFormat(String fmtLine) {
        SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
        fmt.setLogSrcType(LogSrcType.OdbcTraceLog);
        return fmt;
    }
    
    public static SmTraceLineFmt buildOracleLdapAccessLogFormat(String fmtLine) {
        SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
        fmt.setLogSrcType(LogSrcType.OracleLdapAccessLog);
        return fmt;
    }

    public SmTraceLineFmt(String fmtLine) {
        init(fmtLine);
    }

    /**
     * Example: "x [Date][Time][Message] y" finds the first '[' and the last ']', takes the inner
     * text "Date][Time][Message", and the split gives Date=0, Time=1 and Message=2. Text outside
     * the brackets is ignored for columns but kept in mapDataLine.
     */
    void init(String fmtLine) {
        int startIdx = fmtLine.indexOf('[');
        int endIdx = fmtLine.lastIndexOf(']');
        if ((startIdx != -1) && (endIdx != -1)) {
            String newLine = fmtLine.substring(startIdx + 1, endIdx);
            // The limit of -1 keeps trailing empty names, so "[A][]" yields the columns "A" and
            // "". Calling init again would append after the existing columns.
            String lineMap[] = newLine.split("\\]\\[", -1);
            for (int i = 0; i < lineMap.length; i++) {
                String name = lineMap[i];
                nameToColumnMap.put(name, i);
                columns.add(name);
            }
            mapDataLine = fmtLine;
        } else {
            // A line with no '[' or no ']' is rejected rather than producing an empty format.
            throw new SmTraceLine.SmTraceLineFormatException("Unable to find delimiters '[' and/or ']' in line : " + fmtLine);
        }
    }
    
    @Deprecated
    public static SmTraceLineFmt XreadNext(BufferedReader in, LogSrcType srcType) {
        String line = null;
        try {
            while (true) {
                line = in.readLine();
                if (line == null) {
                    return null;
                };
                if (line.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1) continue;
                if (!line.trim().endsWith("]")) {
                    while (!line.trim().endsWith("]")) {
                        String line2 = in.readLine();
                        if (line2 == null) {
                            // Running out of input in the middle of a joined line counts as a
                            // format error, not as the end of the stream.
                            throw new SmTraceLine.SmTraceLineFormatException("Last line missing closing ']' : " + line);
                        }
                        ;
                        line += line2;
                    }
                }
                if (!SmTraceLine.isUnderLine(line)) {
                    SmTraceLineFmt newFmt = new SmTraceLineFmt(line);
                    return newFmt;
                }
            }
        } catch (SmTraceLine.SmTraceLineFormatException e) {
            throw e;
        } catch (Exception e) {
            Utils.logException(e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Shared by setFmt, getFmt and saveFmtInDir; it stays null until one of them sets or loads a
     * format.
     */
    static SmTraceLineFmt lineFmt = null;
    /**
     * A relative name, so getFmt() resolves it against the working directory and the
     * directory-based methods resolve it against the directory given.
     */
    static String mapName = "map.txt";

    

    public static String getMapFileName() {
        return SmTraceLineFmt.mapName;
    }

    

    String mapDataLine = null;

    public String getMapDataLine() {
        return mapDataLine;
    }

    @Override
    public String toString() {
        return mapDataLine;
    }

    public static void saveFmtInDir(File dir) {
        // Does nothing when no current format has been set or loaded.
        if (SmTraceLineFmt.lineFmt != null) {
            File file = new File(dir, SmTraceLineFmt.getMapFileName());
            SmTraceLineFmt.lineFmt.saveFmt(file);
        }
    }

    /**
     * Writes only the bare format line, which is the layout XgetFmt reads, not the key=value
     * layout of saveFmt.
     */
    public void XsaveFmt(File file) {
        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            writer.println(mapDataLine);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String PROPName_Fmt = "fmt";
    public static String PROPName_SrcType = "srcType";
    public static String PROPName_PreciseTimeFmtBug = "preciseTimeFmtBug";

    
    /**
     * Writes three key=value lines, e.g. fmt=[Date][Time][Message], srcType=SmTraceLog and
     * preciseTimeFmtBug=false, which getFmt(File) reads back; any IOException is rethrown as a
     * RuntimeException.
     */
    public void saveFmt(File file) {
        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            writer.println(PROPName_Fmt + "=" + mapDataLine);
            writer.println(PROPName_SrcType + "=" + getLogSrcType());
            writer.println(PROPName_PreciseTimeFmtBug + "=" + hasPreciseTimeFmtBug());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * When true, setFmt ignores new format lines, so the format already held in lineFmt stays in
     * force.
     */
    static boolean fixedFormat = false;

    public static boolean isFixedFormat() {
        return fixedFormat;
    }

    public static void setFixedFormat(boolean aFixedFormat) {
        fixedFormat = aFixedFormat;
    }

    public static void setFmt(String fmtLine) {
        if (SmTraceLineFmt.isFixedFormat()) {
            System.out.println("Skipping fmt line since fmd is fixed : " + fmtLine);
        }
        else {
            SmTraceLineFmt.lineFmt = new SmTraceLineFmt(fmtLine);
        }
    }

    /**
     * Loads map.txt from the working directory only when no format is current; if that file does
     * not exist, the result is still null.
     */
    public static SmTraceLineFmt getFmt() {
        if (SmTraceLineFmt.lineFmt == null) {
            File mapFile = new File(mapName);
            getFmt(mapFile);
        }
        return SmTraceLineFmt.lineFmt;
    }
    
    public static SmTraceLineFmt getFmtFromDir(File dir) {
        File mapFile = new File(dir, mapName);
        return getFmt(mapFile);
    }

    /**
     * Replaces the current format when the file exists and returns it; when the file is missing,
     * the existing current format, possibly null, is returned unchanged.
     */
    public static SmTraceLineFmt getFmt(File mapFile) {
        if (mapFile.exists()) {
            try {
                RuntimeProperties props = new RuntimeProperties();
                props.load(mapFile);
                String fmtLine = props.getProperty(PROPName_Fmt);
                // A file written without srcType or preciseTimeFmtBug falls back to SmTraceLog and
                // false.
                LogSrcType logSrcType = LogSrcType.SmTraceLog;
                    
                String srcType = props.getProperty(PROPName_SrcType, null);                
                if (srcType != null) {
                    logSrcType = LogSrcType.valueOf(srcType);
                }
                boolean hasPreciseTimeFmtBug = props.getPropertyAsBoolean(PROPName_PreciseTimeFmtBug, false);
                        
                
                SmTraceLineFmt.lineFmt = new SmTraceLineFmt(fmtLine);
                SmTraceLineFmt.lineFmt.setLogSrcType(logSrcType);
                SmTraceLineFmt.lineFmt.setPreciseTimeFmtBug(hasPreciseTimeFmtBug);
            } catch (Exception e) {
                throw new RuntimeException("Unable to load file" + SmTraceLineFmt.mapName, e);
            }
        }
        return SmTraceLineFmt.lineFmt;
    }

    /**
     * Takes the first line of the file as the bare format line, with no source type or flag, which
     * matches what XsaveFmt writes.
     */
    public static SmTraceLineFmt XgetFmt(File mapFile) {
        try {
            if (mapFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(mapFile));
                String line = reader.readLine();
                reader.close();
                SmTraceLineFmt.lineFmt = new SmTraceLineFmt(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to load file" + SmTraceLineFmt.mapName, e);
        }
        return SmTraceLineFmt.lineFmt;
    }

    /**
     * Binds each new line to this instance through setFmt.
     */
    public SmTraceLine newLine() {
        SmTraceLine traceLine = new SmTraceLine();
        traceLine.setFmt(this);
        return traceLine;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SmTraceLineFmt other = (SmTraceLineFmt) obj;
        if (!this.columns.equals(other.columns)) {
            return false;
        }

        return true;
    }

    /**
     * Defaults to SmTraceLog, so a format built with the plain constructor or through setFmt has
     * that type.
     */
    LogSrcType logSrcType = LogSrcType.SmTraceLog;

    public LogSrcType getLogSrcType() {
        return logSrcType;
    }

    public void setLogSrcType(LogSrcType logSrcType) {
        this.logSrcType = logSrcType;
    }

    public static void genFmtFromPolicyTraceRefFile(File mapFile, File refFile) {
        throw new RuntimeException("Removed method");
    }
    
    public static void genFmtFromPolicyLogRefFile(File mapFile, File refFile) {
        throw new RuntimeException("Removed method");
    }

    public static void XgenFmtFromAgentTraceRefFile(File mapFile, File refFile) {
    }
}
