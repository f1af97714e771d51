/*
 * Command-line entry for the analysis tools. The first argument names a Commands value that
 * selects the matching trace main singleton, and the remaining arguments go to RunCmdAnalysis.
 * runMain drops a leading "cmd" word; runCmd parses the command, checks memory, hands this object
 * and the trace main to the runner, and runs it. Failures print a message and the usage text
 * instead of propagating.
 */
package com.ca.siteminder.smanalysismain.cmd;

import com.ca.siteminder.agentwwsii.cmd.SmWWSIStatsMain;
import com.ca.siteminder.asaweblogic.cmd.TraceMain_AsaWebLogicAgent;
import com.ca.siteminder.fwsagenttraceanalysis.cmd.FwsAgentTraceMain;
import com.ca.siteminder.imjbossserver.cmd.ImServerLogTraceMain;
import com.ca.siteminder.policystatsanalysis2.cmd.SmPolicyStatsMain;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.smagenttraceanalysis.cmd.SmAgentTraceMain;
import com.ca.siteminder.smanalysismain.gui.CheckAppMemory;
import com.ca.siteminder.smasaagent.cmd.TraceMain_AsaAgent;
import com.ca.siteminder.smsdkagent.cmd.SmSDKTraceMain;
import com.ca.siteminder.spsagenttraceanalysis.cmd.SpsAgentTraceMain;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.NormalTaskFailedException;
import com.ca.siteminder.util.TaskProgressMonitor;

import java.util.ArrayList;
import java.util.Arrays;

import rennovel.util.ParamsNames;

/**
* Main Command Line entry program
*
*/
public class MainCmd
 {
    /**
     * Constant names are the command words typed on the command line and are matched exactly by
     * valueOf, so "agenttraceanalysis" is rejected; printUsage lists them in declaration order.
     */
    public static enum  Commands
    {
       Help,
       PolicyTraceAnalysis,
       PolicyStatsAnalysis,
       AgentTraceAnalysis,
       SPSAgentTraceAnalysis,       // siteminder SPS agent
       FWSAgentTraceAnalysis,       // siteminder FWS agent
       SDKAgentTraceAnalysis,       // siteminder sdk agent
       IMServerLogAnalysis,         // siteminder identity manager server log file on jboss
       WWSIAgentTraceAnalysis,      // siteminder WWSI agent
       
       AsaWebSphereAgentTraceAnalysis,   //asa WebSphere WebAgent
       AsaWebLogicAgentTraceAnalysis,   //asa WebLogic WebAgent
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    // Main Entry point
    static MainCmd main = new MainCmd();

    /**
     * Main entry point, for running command line processing of trace log files
     * @param argv - main program arguments
     */
    public static void main(String[] argv)
    {
        runMain(argv);    
    }

    /**
     * Main entry point, for running command line processing of trace log files
     * @param argv - main program arguments
     */
    public static void runMain(String[] argv)
    {
        ArrayList<String> args = new ArrayList<String>();

        args.addAll(Arrays.asList(argv));
        // "cmd AgentTraceAnalysis a.log" and "AgentTraceAnalysis a.log" therefore run the same
        // way.
        if(args.size()>0 && args.get(0).equals("cmd")) args.remove(0);

        main.runCmd(args);    
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    // Instance Code
    
    
    Commands cmd = null;

    /**
     * Console monitor handed out by getMonitor; its cancelled flag lasts as long as this instance.
     */
    TaskProgressMonitor monitor = new CmdLineTaskProgressMonitor();

    static void printLine(String msg)
    {
        System.out.println(msg);
    }

    /**
     * Lists every command and every ParamsNames option description, followed by the build tag.
     */
    void printUsage()
    {
        printLine("Batch Usage is :  <Command>  [ -options ] <tracefilename>+ ");
        printLine("");
        printLine("Where commands are : ");

        Commands[] commands = Commands.values();
        for(Commands command:commands)
        {
            printLine("   " + command);
        }
        
        printLine("");
        printLine("And options are: ");
        
        ParamsNames[] paramNames = ParamsNames.values();
        for(ParamsNames paramName:paramNames)
        {
            printLine("        " + paramName.getFullDesc());
        }

        printLine("");
        printLine("Version v" + GuiUtil.getBuildTag());
        printLine("");

    }

    /**
     * Holds the command parsed by the last runCmd; it is null before any run or after an unknown
     * command.
     */
    Commands getCmd()
    {
        return cmd;
    }

    
    public void runCmd(ArrayList<String> args)
    {
       try
       {
            String cmdString = null;
            if(args.size()<=0)
            {
                printLine("No command specified");
                printUsage();
                return;
            }

            cmdString = args.get(0);
            cmd = null;
            // valueOf throws for a name that is not a constant; the exception is caught so cmd
            // stays null and the check below prints the usage.
            try
            {
                cmd = Commands.valueOf(cmdString);
            }
            catch(IllegalArgumentException ex)
            {
                // fall through
            }

            if(cmd==null)
            {
                printLine("Unknown command : " + cmdString);
                printUsage();
                return;
            }

            // get rid of command argument, listed above, and done with it.
            args.remove(0);

            RunCmdAnalysis run = new RunCmdAnalysis();

            SmTraceMainInterface traceMain = null;
            switch (cmd)
            {
                // Help returns before the memory check and before anything is run.
                case Help             : printUsage();
                                        return;
                case PolicyTraceAnalysis:
                    traceMain = SmPolicyTraceMain.getTraceMain();
                    break;
                case PolicyStatsAnalysis:
                    traceMain = SmPolicyStatsMain.getTraceMain();
                    break;
                case AgentTraceAnalysis:
                    traceMain = SmAgentTraceMain.getTraceMain();
                    break;
                case SPSAgentTraceAnalysis :
                    traceMain = SpsAgentTraceMain.getTraceMain();
                    break;
                case FWSAgentTraceAnalysis :
                    traceMain = FwsAgentTraceMain.getTraceMain();
                    break;
                case SDKAgentTraceAnalysis :
                    traceMain = SmSDKTraceMain.getTraceMain();
                    break;
                case IMServerLogAnalysis :
                    traceMain = ImServerLogTraceMain.getTraceMain();
                    break;
                case WWSIAgentTraceAnalysis:
                    traceMain = SmWWSIStatsMain.getTraceMain();
                    break;
                case AsaWebSphereAgentTraceAnalysis:
                    traceMain = TraceMain_AsaAgent.getTraceMain();
                    break;
                case AsaWebLogicAgentTraceAnalysis:
                    traceMain = TraceMain_AsaWebLogicAgent.getTraceMain();
                    break;
                // Only this branch leaves traceMain null, unless a getTraceMain call itself yields
                // null; the check below treats both as an unknown command.
                default:
                    break;
            }
            
            if(traceMain==null)
            {
                printLine("Unknown command : " + cmdString);
                printUsage();
                return;
            }
            
            // Run the command line analysis
            CheckAppMemory.checkMemoryCmdLine();
            // After the memory check, the runner receives this object and the trace main before
            // run(args); args no longer hold the command word, e.g. ["-x", "a.log"].
            run.setMainCmd(this);
            run.setTraceMain(traceMain);
            run.run(args);
        }
        catch(NormalTaskFailedException e)
        {
            // NormalTaskFailedException is an expected failure, so only its message and the usage
            // are printed; any other Throwable, including Errors, also prints a stack trace.
            System.out.println(" Exception " + e.getMessage() );
            printUsage();
        }
        catch(Throwable e)
        {
            System.out.println(" Exception " + e.getMessage() );
            e.printStackTrace();
            printUsage();
        }

    }

    /**
     * Returns the console monitor created with this instance.
     */
    public TaskProgressMonitor getMonitor()
    {
        return monitor;
    }

}
