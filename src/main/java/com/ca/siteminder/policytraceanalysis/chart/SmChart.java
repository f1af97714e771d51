package com.ca.siteminder.policytraceanalysis.chart;

import com.ca.siteminder.util.RuntimeProperties;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.PrintWriter;

/**
 * Output contract for report charts: text, a PDF section or a PNG file from the same configured
 * data.
 */
public interface SmChart {
    /**
     * This method outputs the chart data as text
     */
    public abstract void appendChartToText(PrintWriter pw);

    /**
     * This routine generates the chart and then appends it to the PDF section
     * 
     * @param writer
     * @param section
     */
    public abstract void appendChartToPDF(PdfWriter writer, Section section);

    /**
     * This routine outputs the chart object as a PNG file
     * 
     * @param file
     */
    public abstract void writeChartToFile(File file);

    /**
     * This routine adds a variable that can be substituted into the chart titles, labels, notes. The format of the keys
     * is : variableName = ${name}
     * 
     * @param name
     * @param value
     */
    public abstract void addNameVariable(String name, String value);

    public abstract String getTitle();

    /**
     * Replaces each ${name} placeholder registered through addNameVariable; unknown placeholders
     * stay as written.
     */
    public abstract String subNamedVariables(String line);

    /**
     * The second argument is the property key prefix, e.g. "Chart1" reads "Chart1_Title".
     */
    public abstract void setChartFromProperties(
	    RuntimeProperties properties, String defaultChartType);

}
