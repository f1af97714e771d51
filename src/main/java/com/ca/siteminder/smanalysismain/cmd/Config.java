package com.ca.siteminder.smanalysismain.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Singleton holding settings merged from three files. Later sources overwrite earlier ones:
 * defaults, then user settings, then persisted runtime settings.
 */
public class Config
{
    //----------------------------------------------------------------------------------------------
    // user trace log Configurable Parameter names
    public enum ConfigParameters
    {
        // type of temp databases to store trace log data into
        StoreType,

        // default report setting properties
        ReportDefault,

        // print Trace Timing
        PrintTraceTiming,

        // default user note
        DefaultUserNote,

        // Bad message literal substitutions, split with new properties
        BadMessage_LiteralSubst,

        // Bad message expression replace patterns, split with new properties
        BadMessage_PatternSubst,

        // previous directory used
        DefaultFileSelectDir,
        
        // run in silent mode, no messages are output
        RunInSilentMode,
        
        // Run trace rdb database in memory ( smdb only )
        RunTraceMemory
    };


    //---------------------------------------------------------------------------------------------
    // main config
    static Config instance = null;
    public static Config get()
    {
        // The instance is created on first use, and all the static getters go through here.
        if(instance==null) instance = new Config();
        return instance;
    }

    /** get type of storage to use during temp database creation */
    public static SmTraceMainInterface.StoreType getStoreType()
    {
        String name = ConfigParameters.StoreType.toString();
        // Defaults to Disk. The value is matched by lowercase prefix, so "Memory" and "memory2"
        // both give memory. Unrecognised values fall back to disk.
        String value = getRuntimeProperties().getProperty(name, "Disk");

        value = value.toLowerCase();
        if(value.startsWith("memory")) return SmTraceMainInterface.StoreType.STORETYPE_Memory;
        if(value.startsWith("disk")  ) return SmTraceMainInterface.StoreType.STORETYPE_Disk;
        if(value.startsWith("rdb"  )  ) return SmTraceMainInterface.StoreType.STORETYPE_Rdb;

        return SmTraceMainInterface.StoreType.STORETYPE_Disk;
    }


    /** Run in Silent Run mode; no error messages printed, etc */
    public static boolean isRunInSilentMode()
    {
        String name = ConfigParameters.RunInSilentMode.toString();
        return getRuntimeProperties().getPropertyAsBoolean(name, false);
    }
    
    /** Run in Silent Run mode; no error messages printed, etc */
    public static void setRunInSilentMode(boolean value)
    {
        String name = ConfigParameters.RunInSilentMode.toString();
        getRuntimeProperties().setProperty(name, value);
    }

    /** Run using trace memory (smdb only ) */
    public static boolean isRunTraceMemory()
    {
        String name = ConfigParameters.RunTraceMemory.toString();
        // Unlike the other flags, this defaults to true when unset.
        return getRuntimeProperties().getPropertyAsBoolean(name, true);
    }
    
    /** Run using trace memory (smdb only ) */
    public static void setRunTraceMemory(boolean value)
    {
        String name = ConfigParameters.RunTraceMemory.toString();
        getRuntimeProperties().setProperty(name, value);
    }
    

    
    /** get flag indicating to print the Trace Timing information */
    public static boolean isPrintTraceTiming()
    {
        String name = ConfigParameters.PrintTraceTiming.toString();
        return getRuntimeProperties().getPropertyAsBoolean(name, false);
    }


    public static boolean isReportOptionEnabled(String option)
    {
        // Keys are built as base plus option, so option "Foo" reads "ReportDefault_Foo". Unset
        // means disabled.
        String name = ConfigParameters.ReportDefault.toString() + "_" + option;
        return getRuntimeProperties().getPropertyAsBoolean(name, false);
    }


    /** get default user note, may be null */
    public static String getDefaultUserNote()
    {
        String name = ConfigParameters.DefaultUserNote.toString();
        // Returns null when the property is not set.
        return getRuntimeProperties().getProperty(name, null);
    }


    public static String getDefaultFileSelectDir()
    {
        String name = ConfigParameters.DefaultFileSelectDir.toString();
        return getRuntimeProperties().getProperty(name, null);
    }

    public static void saveLastFileSelectDir(File dir)
    {
        get().saveLastDirValue(dir);
    }

    void saveLastDirValue(File dir)
    {
        String name = ConfigParameters.DefaultFileSelectDir.toString();
        String value = dir.getPath();
        // Both localRuntimeProps and the merged runtimeProperties are updated.
        // getDefaultFileSelectDir returns the new value straight away.
        localRuntimeProps.setProperty(name, value);
        runtimeProperties.getProperties().setProperty(name, value);

        BufferedWriter bw = GuiUtil.getWriterToLocalResource(userRuntimeSettingsName);
        try
        {
            // Only the runtime settings file is rewritten, holding just the keys saved here, never
            // the merged set.
            localRuntimeProps.store(bw, "Runtime Properties");
            bw.flush();
            bw.close();
        }
        catch(IOException ex)
        {
            // Ignored, failing to save the last directory is not critical
        }
    }


    //---------------------------------------------------------------------------------------------
    /** get bad message literal substitution list */
    public static ArrayList<String> getBadMessageLiteralSubstList()
    {
        String baseKey = ConfigParameters.BadMessage_LiteralSubst.toString();
        return getRuntimeProperties().getPropertiesList(baseKey);
    }

    /** get bad message regex pattern replace list */
    public static ArrayList<String> getBadMessagePatternSubstList()
    {
        String baseKey = ConfigParameters.BadMessage_PatternSubst.toString();
        return getRuntimeProperties().getPropertiesList(baseKey);
    }


    //---------------------------------------------------------------------------------------------
    public static RuntimeProperties getRuntimeProperties()
    {
        return get().runtimeProperties;
    }

    /** Access to the merged runtime Properties (default, user and runtime settings) */
    public static Properties getProperties()
    {
        return get().runtimeProperties.getProperties();
    }

    public static Properties getDefaultProperties()
    {
        return get().defaultProps;
    }

    public static Properties getLocalProperties()
    {
        return get().localProps;
    }


    RuntimeProperties runtimeProperties = null;
    Properties defaultProps              = null;
    Properties localProps                = null;
    Properties localRuntimeProps         = null;

    String defaultSettingsName           = "conf/defaultSettings.properties";
    String userSettingsName              = "conf/userSettings.properties.txt";
    String userRuntimeSettingsName       = "conf/userRuntimeSettings.properties";
    String userSettingsSampleName        = "conf/userSettings.properties.sample";
    
    /** Singleton constructor, use get() to access */
    private Config()
    {
        initConfig();
    }

    /** 
     * Reload the configuration
     * Call once have updated user config file, so that the configuration changes can take effect.
     */
    public void reloadConfig()
    {
        // Clearing runtimeProperties is what makes initConfig rebuild. Otherwise its guard makes
        // it a no-op.
        runtimeProperties = null;
        initConfig();
    }

    void initConfig()
    {
        if (runtimeProperties == null)
        {
            runtimeProperties = new RuntimeProperties();

            defaultProps = GuiUtil.needSystemPropertiesResource(defaultSettingsName);
            // Defaults go in first so that the user and runtime settings merged below can
            // overwrite them.
            runtimeProperties.getProperties().putAll(defaultProps);

            // default userid to the currently logged in os user
            String userid = runtimeProperties.getProperty("userid", "");
            // The OS user name is used only when the defaults give no userid or an empty one. The
            // user settings merged afterwards can still replace it.
            if (userid == null || userid.length() == 0)
                runtimeProperties.getProperties().put( "userid", System.getProperty( "user.name" ) );

            // Get default user setting if available, otherwise create an initial one from sample.
            localProps = GuiUtil.findLocalPropertiesResource(userSettingsName);
            if (localProps == null)
            {
                localProps = new Properties();
                // The sample is copied to the user settings file, but that file is not read back.
                // This run continues with empty user settings until reloadConfig or the next
                // start.
                createLocalConfigFile();
            }
            runtimeProperties.getProperties().putAll(localProps);

            // try and get persisted runtime settings.
            localRuntimeProps = GuiUtil.findLocalPropertiesResource(userRuntimeSettingsName);
            // These are kept as a separate object so saveLastDirValue can persist just these keys.
            if (localRuntimeProps == null)
            {
                // don't create anything here, just have ready for when someone wants to store a setting.
                localRuntimeProps = new Properties();
            }
            // putAll runs last, so the persisted runtime settings win over both other sources.
            runtimeProperties.getProperties().putAll(localRuntimeProps);
        }
    }

    public File getLocalConfigFile()
    {
        File file = new File(GuiUtil.getLocalAppDataDir(), userSettingsName);
        return file;
    }

    public boolean doesLocalConfigFileExist()
    {
        return getLocalConfigFile().exists();
    }

    public void createLocalConfigFile()
    {
        try
        {
            BufferedReader br = GuiUtil.needSystemResource(userSettingsSampleName);
            BufferedWriter bw = GuiUtil.getWriterToLocalResource(userSettingsName);

            String line = br.readLine();
            while(line!=null)
            {
                bw.append(line);
                bw.newLine();

                line = br.readLine();
            }

            bw.flush();
            bw.close();
            br.close();
        }
        catch(IOException ex)
        {
            // An I/O failure becomes unchecked. When this runs from the constructor, it propagates
            // out of get().
            throw new RuntimeException("Unable to create local config file", ex);
        }
    }

}
