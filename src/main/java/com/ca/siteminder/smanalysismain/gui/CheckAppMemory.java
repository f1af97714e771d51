/*
 * Decides at startup whether the JVM's maximum heap reaches a recommended size (800 MB on a 32-bit
 * JVM, 2000 MB on a 64-bit one). If it does not, it either asks the user in a dialog whether to
 * relaunch with more memory, or prints advice on the console. Both static entry points build an
 * instance and call an internal check. That check does nothing when the code is not running from a
 * jar, or when a build.xml sits in the working directory. The heap is judged from
 * Runtime.maxMemory and from any -Xmx/-mx launch argument. A yes answer leads to
 * restartApplication, which builds a new java command from the current JVM options.
 */
package com.ca.siteminder.smanalysismain.gui;

import com.ca.siteminder.util.GuiUtil;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckAppMemory {

    /**
     * Recommended heap sizes in megabytes. They are static and non-final, so a change affects
     * every later check and the -mx value passed on restart.
     */
    static long recommended32BitMemMeg = 800;
    static long recommended64BitMemMeg = 2000;
    
    /**
     * Returns true only when sun.arch.data.model is exactly "64"; a missing property or any other
     * value counts as not 64-bit.
     */
    boolean is64Bit() 
    {
        String model = System.getProperty("sun.arch.data.model");
        if ( "64".equals( model))
        {
            return true;
        }
        return false;
    }
    
    /**
     * A missing property or any value other than "64" falls back to the 32-bit figure, so an
     * unrecognised JVM gets the smaller recommendation.
     */
    long getRecommendedMemoryInMeg() 
    {
        String model = System.getProperty("sun.arch.data.model");
        if ( model == null || model.equals( "32")) 
        {
            return recommended32BitMemMeg;
        }
        else if ( model.equals( "64")) 
        {
            return recommended64BitMemMeg;
        }
        
        return recommended32BitMemMeg;
    }
    
    public static void checkMemory()
    {
        CheckAppMemory checkApp = new CheckAppMemory();
        checkApp.checkMemoryInternal();
    }

    public static void checkMemoryCmdLine()
    {
        CheckAppMemory checkApp = new CheckAppMemory();
        checkApp.checkMemoryCmdLineInternal();
    }
    
    void checkMemoryInternal()
    {
        // Development runs, from class directories or beside a build.xml, never see the dialog.
        if ( isTesting() ) return;

        if ( isEnoughMemory( getRecommendedMemoryInMeg())) return;
        
        String msg = "<html>We've detected that JVM memory allocated was"; 
        msg += " only " + getMemorySizeInMeg() + "M best results are with " + getRecommendedMemoryInMeg() + "M or more \n\n";
        
        msg += "we can restart the app with the above amount of memory alocated : \n";
        msg += " YES - will attempt to restart app with "+ getRecommendedMemoryInMeg() +"M set\n";
        msg += " NO  - will continue with the reduced memory\n\n";
                
        msg += "Running a 64bit JRE (with more memory) is also preferable, sometimes\n";
        msg += "on 64bit system the .jar file is assocuated with the 32bit JRE, and the .bat\n ";
        msg += "since it runs the System JAVA will run as 64bit\n\n";
        
        msg += "To make perminant change, please run SMTraceAnalysisTool via run.bat/run.sh file \n and add -mx<Num>M setting in the .bat/.sh\n\n";
        
        boolean result = GuiUtil.AskQuestion( null, msg );
        // A negative answer keeps the current heap; only a positive answer goes on to relaunch.
        if ( !result ) return;
        
        doRestartWithMoreMemory();
    }
    
    void checkMemoryCmdLineInternal()
    {
        if ( isTesting() ) return;

        if ( isEnoughMemory( getRecommendedMemoryInMeg())) return;
        
        String msg = "<html>We've detected that JVM memory allocated was"; 
        msg += " only " + getMemorySizeInMeg() + "M best results are with " + getRecommendedMemoryInMeg() + "M or more \n\n";
        // The console text includes the 64-bit advice only on a non-64-bit JVM, while the dialog
        // text always includes it.
        if ( !is64Bit()) {
            msg += "Running a 64bit JRE (with more memory) is also preferable, sometimes\n";
            msg += "on 64bit system the .jar file is assocuated with the 32bit JRE, and the .bat\n ";
            msg += "since it runs the System JAVA will run as 64bit\n\n";
        }
        
        msg += "Please set the -Xmx setting in runCmd.bat/runCmd.sh file \n and add -mx<Num>M setting in the .bat/.sh and rerun\n\n";
        
        System.out.println( msg );
    }

    void doRestartWithMoreMemory() 
    {
        restartApplication();
    }
    
    /**
     * Integer division truncates, so a max heap of 1,073,741,823 bytes reports 1023 MB.
     */
    public static long getMemorySizeInMeg()
    {
        long memorysize = Runtime.getRuntime().maxMemory();
        memorysize = memorysize / (1024 * 1024);
        return memorysize;
    }
    
    /**
     * Memory counts as enough when maxMemory reaches the requirement, or when a launch argument
     * asks for at least that much. The second test covers a maxMemory that reports less than the
     * requested -Xmx.
     */
    public static boolean isEnoughMemory( long requiredSizeMeg )
    {
        long memorysize = Runtime.getRuntime().maxMemory();
        // requiredSizeMeg is long, so the product is computed in long; 2000 MB gives 2,097,152,000
        // bytes.
        long requiredSizeBytes = requiredSizeMeg * 1024 * 1024;
        if ( memorysize < requiredSizeBytes && !isHeapArgEnough( requiredSizeBytes )) return false;
        return true;
    }

    private static boolean isHeapArgEnough( long requiredSizeBytes )
    {
        for ( String arg : ManagementFactory.getRuntimeMXBean().getInputArguments() ) {
            String a = arg.toLowerCase();
            // The lower-cased comparison accepts -Xmx, -XMX and -mx alike.
            if ( !a.startsWith( "-xmx" ) && !a.startsWith( "-mx" ) ) continue;
            String v = a.substring( a.indexOf( "mx" ) + 2 );
            long mult = 1;
            // Trace for "-Xmx2g": v is "2g", unit 'g', mult 1,073,741,824, v becomes "2", and
            // 2,147,483,648 >= 2,097,152,000 returns true. A value with no suffix is read as
            // bytes. Empty or non-numeric text throws NumberFormatException, which is swallowed so
            // the next argument is tried.
            char unit = v.isEmpty() ? ' ' : v.charAt( v.length() - 1 );
            if ( unit == 'k' ) mult = 1024L;
            else if ( unit == 'm' ) mult = 1024L * 1024;
            else if ( unit == 'g' ) mult = 1024L * 1024 * 1024;
            if ( mult != 1 ) v = v.substring( 0, v.length() - 1 );
            try {
                if ( Long.parseLong( v ) * mult >= requiredSizeBytes ) return true;
            } catch ( NumberFormatException e ) {
            }
        }
        return false;
    }

    boolean isTesting()  
    {
        // A relative File resolves against the working directory, so only a build.xml there
        // counts.
        if ( !isRunFromJarFile() ) return true;
        
        // We run from build.xml   
        File file = new File( "build.xml" );
        if ( file.exists()) return true;
        
        return false;
    }
    
    
    boolean isRunFromJarFile() 
    {
        try {
            // Any exception, such as a missing code source or a failed URI conversion, falls
            // through to false, which isTesting treats as a testing run.
            File currentJar = new File(MainFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI());

            if ( info ) System.out.println( " " + currentJar );

            /* is it a jar file? */
            if(!currentJar.getName().endsWith(".jar")) {	
                return false;
            }

            // Its running from JAR, so return true
            return true;
        }
        catch( Exception ee ) 
        {
        }
        // Location could not be determined, so return false
        return false;
    }
    
    /**
     * Swaps a JDWP socket address between 8000 and 8001, so the relaunched process does not ask
     * for the port this one holds. For example "...,address=8000,server=y" becomes
     * "...,address=8001,server=y". Arguments without the exact prefix are returned unchanged.
     */
    String checkForDebugListen(String jvmArg )
    {
        String debugPrefix  = "-Xrunjdwp:transport=dt_socket,address=";

        String debugAddr1 = "address=8000";
        String debugAddr2 = "address=8001";
        
        if ( jvmArg.startsWith(debugPrefix)) {
            if ( jvmArg.indexOf(debugAddr1) != -1 ) {
                jvmArg = jvmArg.replace( debugAddr1, debugAddr2);
            }
            else if ( jvmArg.indexOf(debugAddr2) != -1) {
                jvmArg = jvmArg.replace( debugAddr2, debugAddr1);
            }
        }
        return jvmArg;
    }

    String removeMxOption(String jvmArg )
    {
        String xmxPrefix  = "-xmx";
        // Returning null tells the caller to drop the argument; the prefix test ignores case.
        if ( jvmArg.toLowerCase().startsWith(xmxPrefix)) return null;
        return jvmArg;
    }
    
    /**
     * The first pattern captures the digits after "address=".
     */
    Pattern addressPortPattern = Pattern.compile( "address=(\\d+)" );
    Pattern addressHostAndPortPattern = Pattern.compile( "address=(\\S+):(\\d+)" );
    /**
     * Adds one to the captured port, so "address=8000" becomes "address=8001". It returns null
     * when the digits do not fit in an int.
     */
    String XcheckForDebugListen(String jvmArg )
    {
        try {
            String debugPrefix  = "-Xrunjdwp:transport=dt_socket,address=";
            if ( jvmArg.startsWith(debugPrefix)) {

                Matcher match = addressPortPattern.matcher(jvmArg);
                if ( match.find()) {

                    String portStr = match.group(1);
                    int port = Integer.parseInt(portStr);
                    String oldAddress = "address=" + portStr;

                    port = port + 1;
                    String newAddress = "address=" + port;

                    jvmArg = jvmArg.replace(oldAddress, newAddress);
                }
            }
            return jvmArg;
        }
        catch( NumberFormatException e ) {
            return null;
        }
    }
    
    /**
     * Controls printing of the resolved code location; it starts true.
     */
    boolean info = true;
    
    /**
     * Relaunches with the same JVM arguments, the debug port swapped, and -Xmx replaced by the
     * recommended -mx. It exits this JVM only once the new process has started; when not running
     * from a jar, or when the start fails, it returns without exiting.
     */
    public void restartApplication() {
        try {
            String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            File currentJar = new File(MainFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if ( info ) System.out.println( " " + currentJar );

            /* is it a jar file? */
            if(!currentJar.getName().endsWith(".jar")) {	
                return;
            }

            File parentDir = currentJar.getParentFile();
            // The relaunch always targets SMPolicyTraceAnalysis.jar beside the current jar.
            File runJarFile = new File( parentDir, "SMPolicyTraceAnalysis.jar");
            
            /* Build command: java -jar application.jar */
            final ArrayList<String> command = new ArrayList<String>();
            command.add(javaBin);


            // getInputArguments lists JVM options only, not the arguments given to main, so
            // program arguments are not carried to the new process.
            for ( String jvmArg : ManagementFactory.getRuntimeMXBean().getInputArguments() ) {

                // Switch the debug listen port between 8000 and 8001 for the new process
                jvmArg = checkForDebugListen( jvmArg );

                // Remove the mX option, and we'll add it outself
                jvmArg = removeMxOption( jvmArg );
                if ( jvmArg != null ) {
                    command.add( jvmArg );
                }
            }
            // Appended after the copied options; on a 64-bit JVM this adds "-mx2000M".
            command.add( "-mx" + getRecommendedMemoryInMeg() + "M" );
            command.add("-jar");
            command.add(runJarFile.getPath());

            final ProcessBuilder builder = new ProcessBuilder(command);
            // start() does not wait for the child, so this JVM exits right after launching it.
            builder.start();
        } catch (final IOException e) {
            e.printStackTrace();
            return;
        } catch( Exception e ) {
            e.printStackTrace();
            return;
        }
        
        // Reached only when start() succeeded.
        System.exit(0);
    }

}
