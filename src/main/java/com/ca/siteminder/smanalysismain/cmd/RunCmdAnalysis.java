/*
 * Runs one command-line analysis: it copies run parameters from the argument list into traceData,
 * collects and checks the named trace files, then hands processing to traceMain and prints reports
 * once extraction completes. setMainCmd and setTraceMain must be called before run, because
 * traceData comes from traceMain and the progress monitor comes from mainCmd. Checking goes
 * through findOrCreateFmt and findFmt to get a line format, sorts the files by trace timestamp
 * with it, then checkInputFiles moves the analysis state from FilesSelected through FmtLineFound
 * to FilesChecked. askQuestion answers false to every prompt, so each warning that asks whether to
 * proceed ends the run with NormalTaskFailedException.
 */
package com.ca.siteminder.smanalysismain.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.gui.AttributeCheckListener;
import com.ca.siteminder.policytraceanalysis.gui.LogFileRangeCheckListener;
import com.ca.siteminder.util.NormalTaskFailedException;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.ProgressTracker_Impl;
import com.ca.siteminder.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import rennovel.util.ParamMap;
import rennovel.util.ParamsNames;

//----------------------------------------------------------------------
public class RunCmdAnalysis
//----------------------------------------------------------------------
{
    //----------------------------------------------------------------------
    MainCmd mainCmd = null;
    //----------------------------------------------------------------------
    void setMainCmd(MainCmd mainCmd) {
        this.mainCmd = mainCmd;
    }
    //----------------------------------------------------------------------

    protected SmTraceMainInterface traceMain = null;  // holds the main code
    protected TraceReportData traceData = null;


    //----------------------------------------------------------------------
    public void setTraceMain(SmTraceMainInterface traceMain) {
        // traceData is taken from traceMain here and is used without null checks by run and every
        // check method, so this call must come before any of them.
        this.traceMain = traceMain;
        traceData = traceMain.getTraceData();
    }
    //----------------------------------------------------------------------
    ParamMap paramMap = new ParamMap();
    //----------------------------------------------------------------------
    MainCmd.Commands getCmd() {
        return mainCmd.getCmd();
    }
    //----------------------------------------------------------------------
    void run(ArrayList<String> args) {

        // The file loop further down treats each element of args, as left after this call, as a
        // trace file path.
        paramMap.extractParams(args);
        String dirName = paramMap.getParam(ParamsNames.RunDir, ".");
        File mainDir = new File(dirName);

        // Reset comes first, so every setter below writes into freshly reset data.
        traceData.resetData();

        traceData.setInputDir(mainDir);

        File mapFile = new File(mainDir, SmTraceLineFmt.getMapFileName());
        // An absent map file is set explicitly to null, so no map reference from an earlier
        // setting survives into this run.
        if(mapFile.exists()) {
            traceData.setMapFile(mapFile);
        } else {
            traceData.setMapFile(null);
        }

        // Output and report directories are always children of the run directory; nothing here
        // creates them on disk.
        File outDir = new File(mainDir, "thread_split");   //todo move to MainCmd class
        traceData.setOutputDir(outDir);

        File reportDir = new File(mainDir, "reports");   //todo move to MainCmd class
        traceData.setReportDir(reportDir);

        checkForLocalReportFile();

        // run parameters

        boolean traceMem = paramMap.getParamAsBoolean(ParamsNames.RunTraceMemory, true);  //todo consts
        Config.setRunTraceMemory(traceMem);

        boolean silentMode = paramMap.getParamAsBoolean(ParamsNames.RunInSilentMode, false);
        Config.setRunInSilentMode(silentMode);

        // Read as an int; the default 600*1000 gives 600000.
        int graceTime = paramMap.getParamAsInt(ParamsNames.CutoffTime, 600*1000);
        traceData.setGraceTime(graceTime);

        // Read as an int and widened to long; the default of 1000 is the value the step messages
        // later show in ms.
        long stepTime = paramMap.getParamAsInt(ParamsNames.TimeStep, 1000);
        traceData.setTimeStep(stepTime);

        boolean split = paramMap.getParamAsBoolean(ParamsNames.SplitThreads, false);
        traceData.setSplitThreadsIntoFiles(split);



        //------  sort out the input files

        ArrayList<File> filelist = traceData.getTraceFiles();


        // Paths are appended to the list held by traceData, so the sort, the checks and processing
        // all work on that same list. The first missing path aborts the run, after earlier paths
        // have already been added.
        for(String name: args) {
            File file = new File(name);
            if(!file.exists()) {
                String msg = "file "+file +" does Not exist";
                printLine(msg);
                throw new NormalTaskFailedException(msg);
            }
            filelist.add(file);
        }


        // Sorting must come before checkInputFiles, whose per-file checks read filelist.get(0);
        // the list is only reordered when a format was found.
        sortFileByTraceLineTimeStamp(filelist);  // effectively checks many things
        checkInputFiles(filelist);


        // The tracker wraps mainCmd's monitor and is attached only for processing; the finally
        // block detaches it even when processing throws.
        ProgressTracker tracker = new ProgressTracker_Impl(mainCmd.getMonitor());
        traceMain.setProgressMonitor(tracker);
        try {


        // *************  START the BACKGROUND TASK ************

        traceMain.processTraceFiles();


        boolean done = traceMain.isDataExtractComplete();
        if(done) {
             // If extraction did not complete, run returns without printing any report.
             traceMain.printReports();
        }

        } finally {
        traceMain.setProgressMonitor(null);  // clear the tracker
        }

    }

    //----------------------------------------------------------------------
    void printLine(String msg) {
        MainCmd.printLine(msg);
    }

    //----------------------------------------------------------------------
    boolean askQuestion(String question) {

         // Every yes/no prompt in this class is answered no: map generation is skipped, the time
         // step is kept, and any warning aborts.
         return false;
    }
    //----------------------------------------------------------------------
    void checkForLocalReportFile() {
        File reportPropsFile = traceData.getReportPropertiesFile();
        boolean exists = reportPropsFile.exists();

    }

    //----------------------------------------------------------------------
    void checkInputFiles(ArrayList<File> filelist) {

        // Sets FilesSelected, which the first changeAnalysisState call below expects as the
        // current state.
        traceData.resetDataForNewFileSelection() ;   // fresh start
        traceData.setAnalysisState(TraceReportData.AnalysisState.ANALYSIS_FilesSelected);

        SmTraceLineFmt.setFixedFormat(false);  // allow user change of time title

        // An empty list fails here, before any format lookup.
        if(filelist.size() == 0) {
            throw new NormalTaskFailedException("No trace files selected");
        }

        // Second lookup in a run, after the one made during sorting; null means no stored format
        // and no header line in any file, including the case where a map was just generated.
        SmTraceLineFmt fmt = findOrCreateFmt(filelist);  // generate if needed, could return null
        if(fmt == null){
            // could be return for creating map


            throw new NormalTaskFailedException("Unable to find trace file format either header or map.txt file");
        }

        // Each changeAnalysisState call names the expected current state and the next one, so
        // these transitions must occur in this order.
        traceData.changeAnalysisState(TraceReportData.AnalysisState.ANALYSIS_FilesSelected, TraceReportData.AnalysisState.ANALYSIS_FmtLineFound);
        traceData.setTraceLineFmt(fmt);

         // check various bits.

          TraceLogReader logReader = traceData.getTraceLogReader();

          // The attribute check and the precise-format check read only this first file; after a
          // successful sort it is the earliest by trace timestamp.
          File file = filelist.get(0);

          AttributeCheckListener attributeChecker = new AttributeCheckListener();
          logReader.checkForReqdAttributes(file, attributeChecker);
         // Errors always abort. A warning aborts unless askQuestion returns true, and then the
         // exception carries the raw message without the HTML wrapper.
         if(attributeChecker.isFoundError()) {
             String errMsg = attributeChecker.getErrMessage();

             throw new NormalTaskFailedException("<html>For the input file : <i><font color=blue>"+file.getName()+"</font></i> we have :<p><br>"+errMsg +"<br><br>The errors will need to be fixed before being able to proceed");

         } else if(attributeChecker.isFoundWarning()) {
             String errMsg = attributeChecker.getErrMessage();

             String errMsg2 = "<html>For the input file : <i><font color=blue>"+file.getName()+"</font></i> we have :<p><br>"+errMsg +"<br><br>Do you want to proceed ?";
             boolean result = askQuestion(errMsg2);
             if(!result) {
                 throw new NormalTaskFailedException(errMsg);
             }

         }

        // file time date range checks - process time format, grace time required etc
        LogFileRangeCheckListener rangeListener = new LogFileRangeCheckListener();

        // Reads every file in the list and supplies the start and end times stored below.
        logReader.checkDateRange(filelist, rangeListener);

        if(rangeListener.isFoundError()) {

            String errMsg = rangeListener.getErrMessage();

            throw new NormalTaskFailedException("<html>For the input files we have :<p><br>"
                    + errMsg
                    + "<br><br>The errors will need to be fixed before being able to proceed");



        } else if(rangeListener.isFoundWarning()) {
            String errMsg = rangeListener.getErrMessage();

            boolean result = askQuestion("<html>For the input files we have :<p><br>"+errMsg +"<br><br>Do you want to proceed ?");
            if(!result) {
                throw new NormalTaskFailedException(errMsg);
            }

        }


        // Stored before the step check, because that check reads them back from traceData.
        traceData.setTraceStartTime(rangeListener.getTraceStartTime());
        traceData.setTraceEndTime(rangeListener.getTraceEndTime());


        long timeStep = traceData.getTimeStepTime();

        // When the current step would give more than getMaxGraphPoints points, the recommended
        // step is offered; the step changes only on a yes answer.
        if(!rangeListener.isGraphStepOk(timeStep)) {
            long newTimeStep = rangeListener.getRecommendedStepTime();

            Date startTime = traceData.getTraceStartTime();
            Date endTime = traceData.getTraceEndTime();



            SimpleDateFormat timeFormat = Utils.getTimeFormatForDelta(startTime, endTime); //todo make special formatter for this ?
            // For example, a start of 10:00:00 and an end of 10:30:00 give 1800000 ms, which
            // convertMilliToHuman turns into readable text.
            long timelength = endTime.getTime()-startTime.getTime();


            String msg = "<html>The selected trace files cover time range :<br>";

            msg +=  "&nbsp;&nbsp;&nbsp; <i><b><font color=orange> From: "+timeFormat.format(startTime) +"  to :"+timeFormat.format(endTime) +" ( length: "+ Utils.convertMilliToHuman(timelength) +")</font></b></i><br><br>";

            msg += "The current graph time step  : <i><b><font color=orange>" + timeStep
                    + " ms</font></b></i> will result in too many graph points ( greater than "+rangeListener.getMaxGraphPoints()+")<br><br> ";


            msg += "For this data date range we would recommended time step of : <i><b><font color=orange>" + newTimeStep
                    + " ms</font></b></i><br>";
            msg += "<i>(generally a smaller timestep implies more graph points, which use more memory)</i><br><br>" ;


            msg += "Do you want to change to recommended graph timestep value?";

            boolean result = askQuestion(msg);
            if(result) {
                traceData.setTimeStep(newTimeStep);
            }
        }

        logReader.checkForPreciseTimeFmtBug(file);




        // Reached only when every check above finished without throwing.
        traceData.changeAnalysisState(TraceReportData.AnalysisState.ANALYSIS_FmtLineFound, TraceReportData.AnalysisState.ANALYSIS_FilesChecked);

    }

    //----------------------------------------------------------------------
    SmTraceLineFmt findOrCreateFmt(ArrayList<File> filelist) {

        if(filelist.size() == 0) {
            printLine("No trace files selected");
            return null;
        }

        // findFmt returns null only when traceData holds no format and no file yields a header
        // format.
        SmTraceLineFmt fmt = findFmt(filelist);   //could return null

        // Offers to generate a map from the first file, but returns null either way, so callers
        // stop after generation as well.
        if(fmt == null) {
            boolean result = askQuestion("Unable to find titles in any of the files as first line\nso you will need to create a map file\n\nWould you like us to generate one now?");

            if(result && filelist.size()>=1) {

                File file = filelist.get(0);
                traceData.genFmtFromRefFile(file);
            }
            return null;
        }
        return fmt;
    }
    //----------------------------------------------------------------------

    SmTraceLineFmt findFmt(ArrayList<File> filelist) {

        // A format already held by traceData wins outright, and no file header is read.
        SmTraceLineFmt fmtLine  = traceData.getTraceLineFmt();   // tries for map otherwise returns null;
        if(fmtLine != null) {
            return fmtLine;
        }


        TraceLogReader logReader = traceData.getTraceLogReader();

        ArrayList<SmTraceLineFmt> fmtList = new ArrayList<SmTraceLineFmt>();  // the differnt ones we encounter

        // The result matches the last non-null header format in list order: for files giving f1,
        // null and f2 in turn, f2 is returned.
        for(File file: filelist) {
            SmTraceLineFmt fmt = logReader.getFileFmtLine(file);

            if(fmt != null) {
                if(fmtLine == null) {
                    fmtList.add(fmt);   // our first ?
                    fmtLine = fmt;
                } else {
                    if(!fmtLine.equals(fmt)) {
                        fmtLine = fmt;
                        fmtList.add(fmt);
                    }
                }
            }
        }

        if(fmtLine == null) {
           return null;
        }

        return fmtLine;
    }

    //----------------------------------------------------------------------
    // sorts files by trace time line. -- also effectively does preliminary check of files for errors etc

    void sortFileByTraceLineTimeStamp(ArrayList<File> filelist) {

        SmTraceLineFmt fmt = findOrCreateFmt(filelist);   // could raise various errors
        if(fmt == null) {
            // With no format the list keeps its argument order; checkInputFiles then does its own
            // lookup.
            return; // assume when it comes back time we have done sorting
        }

        TraceLogReader logReader = traceData.getTraceLogReader();
        // The comparator depends on the reader's format, so setFmt must run before
        // getTraceLogTimeStampComparator.
        logReader.setFmt(fmt);

        Comparator<File> fileSorter = logReader.getTraceLogTimeStampComparator();

        Collections.sort(filelist, fileSorter);

    }
    //----------------------------------------------------------------------

    String toString(File file) {
        // Null maps to an empty string, so showData prints a blank line instead of "null".
        if(file == null) {
            return "";
        }

        return file.getPath();
    }

    String toNameString(File file) {
        if(file == null) {
            return "";
        }

        return file.getName();


    }
    //----------------------------------------------------------------------


    //----------------------------------------------------------------------
    void showData() {

            //   process input file
        Date date;

        // Settings are printed one per line in a fixed order: input dir path, trace files, output
        // and report dir names only, map path, split flag, grace time, time step, then the
        // selected start and end.
        printLine(toString(traceData.getInputDir()));

        printLine(traceData.getTraceFilesAsString());

        printLine(toNameString(traceData.getOutputDir()));
        printLine(toNameString(traceData.getReportDir()));

        printLine(toString(traceData.getMapFile()));

        printLine(traceData.isSplitThreadsIntoFiles()+"");

        printLine(Integer.toString(traceData.getGraceTime()));
        printLine(Long.toString(traceData.getTimeStepTime()));

        SimpleDateFormat dateFmt = traceData.getMainTimeFormat();  // GUI will change as thinks we need


        date = traceData.getSelectStartTime();
        // A selection time that was never set prints as an empty line.
        printLine(date == null ? "" : dateFmt.format(date));

       date = traceData.getSelectEndTime();
        printLine(date == null ? "" : dateFmt.format(date));




    }


    //----------------------------------------------------------------------
    void checkParameters() {

    }

//----------------------------------------------------------------------
  void updateGraphTimeStepTime(String value) {

      try {
          // A non-numeric value such as "1s" is rethrown as NormalTaskFailedException carrying the
          // text, and a value equal to the current step returns at once.
          long newTime = Long.parseLong(value);
          if(newTime == traceData.getTimeStepTime()) {
              return;  // no change
          }

      } catch(NumberFormatException ex) {
          throw new NormalTaskFailedException("Unable to parse number from :" + value);
      }



  }
}
