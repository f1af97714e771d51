/*
 * Progress monitor for console runs: the display calls do nothing, and questions are printed to
 * standard output and answered from one line of standard input. A false answer to
 * askIfWantToContinueRun sets a cancelled flag that isCancelled then reports; nothing here resets
 * it.
 */
package com.ca.siteminder.smanalysismain.cmd;

import com.ca.siteminder.util.TaskProgressMonitor;

import java.util.Scanner;

class CmdLineTaskProgressMonitor implements TaskProgressMonitor
{

    @Override
    public void setProgressMessage(String progress)
    {
    }

    @Override
    public void setProgressBarMessage(String progress)
    {
    }

    @Override
    public void setProgressMessageTemplate(String progress)
    {
    }

    /**
     * Once set to true it stays true for this instance.
     */
    boolean cancelled = false;

    @Override
    public boolean isCancelled()
    {
        return cancelled;
    }

    @Override
    public void setMaximum(int max)
    {
    }

    @Override
    public void setValue(int value)
    {
    }

    @Override
    public void setIndeterminate(boolean indeterminate)
    {
    }

    @Override
    public void askIfWantToContinueRun(String msg)
    {
        if (!ask(msg))
        {
            cancelled = true;
        }
    }

    /**
     * One reader for the whole run, so input it has buffered ahead is kept between prompts. It is
     * never closed, since that would close standard input.
     */
    private static final Scanner STDIN_READER = new Scanner(System.in);

    @Override
    public boolean ask(String msg)
    {
        System.out.print(msg);
        // At the end of input the value is null, so the answer counts as no.
        String value = STDIN_READER.hasNextLine() ? STDIN_READER.nextLine().trim() : null;

        if (value == null || value.length() == 0)
            return false; // default to false

        // Any answer starting with t or y, in any case, is true, e.g. "Yes" or "TRUE"; "n" or "1"
        // is false.
        if (value.toLowerCase().startsWith("t"))
            return true;
        if (!value.toLowerCase().startsWith("y"))
            return false;
        return true;
    }

    @Override
    public boolean ask(String msg, boolean defaultValue)
    {
        System.out.print(msg);
        String value = STDIN_READER.hasNextLine() ? STDIN_READER.nextLine().trim() : null;

        // A blank line or end of input returns the caller's default instead of false.
        if (value == null || value.length() == 0)
            return defaultValue;

        if (value.toLowerCase().startsWith("t"))
            return true;
        if (!value.toLowerCase().startsWith("y"))
            return false;
        return true;
    }

}
