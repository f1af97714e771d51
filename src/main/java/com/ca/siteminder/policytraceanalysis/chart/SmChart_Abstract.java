/*
 * Holds the settings shared by the chart types and draws a chart built by the subclass's
 * generateLineChart into several outputs: a PDF Document or Section, a standalone PDF file, a PNG
 * file or a PNG stream. Callers configure the chart first through setChartFromProperties,
 * setLabels, setSize, addNameVariable and addTimeStepVar. Each no-argument output method then sets
 * the font sizes, calls generateLineChart and hands the chart to an overload that draws it through
 * a Graphics2D sized from width and height. Font sizes are shared mutable fields, so whichever
 * output ran last decides them until the next one resets them.
 */
package com.ca.siteminder.policytraceanalysis.chart;

import com.ca.siteminder.policytraceanalysis.rpt.PdfReportWriter;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/*******************************************************************************
 * This class can generate a chart with a list of time-series data sets
 */
public abstract class SmChart_Abstract {

    /**
     * Titles may contain ${name} placeholders, which subNamedVariables replaces with values
     * registered through addNameVariable.
     */
    String title = "";

    String xAxisTitle = "";

    String yAxisTitle = "";

    float tinyFontSize = 5.0f;

    /**
     * The PDF outputs overwrite these two sizes with 6 and 8 before generating, and the PNG
     * outputs overwrite them with 10 and 12.
     */
    float smallFontSize = 6.0f;

    float mediumFontSize = 8.0f;

    /**
     * When true, SMTimeSeriesChart keys points by FixedMillisecond and prints milliseconds in date
     * labels; otherwise points are keyed by Second.
     */
    boolean useMilliSec = false;

    public boolean isUseMilliSec() {
	return useMilliSec;
    }

    public void setUseMilliSec(boolean useMilliSec) {
	this.useMilliSec = useMilliSec;
    }

    /**
     * A step of 500 switches on millisecond mode, while 1000 or more leaves the flag as it was, so
     * this never turns the flag back off.
     */
    public void addTimeStepVar(long timeStep) {
	addNameVariable("TimeStep", Utils.convertMilliToHuman(timeStep));
	if (timeStep < 1000)
	    setUseMilliSec(true);
    }

    int height = 400;

    int width = 500;

    /**
     * Height comes before width in the parameter order, unlike the usual width-then-height order.
     */
    public void setSize(int h, int w) {
	this.height = h;
	this.width = w;
    }

    String fileName = "test.pdf";

    static final String RENDERER_SplineRenderer = "SplineRenderer";

    static final String RENDERER_StepRenderer = "StepRenderer";

    public void setFilename(String s) {
	this.fileName = s;
    }

    public void setFilename(File f) {
	setFilename(f.getAbsolutePath());
    }

    public void setLabels(String title, String xAxis, String yAxis) {
	this.title = title;
	this.xAxisTitle = xAxis;
	this.yAxisTitle = yAxis;
    }

    /**
     * For example, buildKey("Load", "Title") returns "Load_Title".
     */
    static String buildKey(String lead, String suffix) {
	return lead + "_" + suffix;
    }

    /**
     * Every setting is read from the key keyName_suffix and falls back to a default when the key
     * is absent; for example, with keyName "Load" the renderer comes from "Load_Renderer" and
     * defaults to SplineRenderer.
     */
    public void setChartFromProperties(RuntimeProperties properties,
				       String keyName) {
	String render = properties.getProperty(buildKey(keyName, "Renderer"),
					       RENDERER_SplineRenderer);
	rendererType = render;
	title = properties.getProperty(buildKey(keyName, "Title"), "Title");
	xAxisTitle = properties.getProperty(buildKey(keyName, "xAxisTitle"),
					    "xAvisTitle");
	yAxisTitle = properties.getProperty(buildKey(keyName, "yAxisTitle"),
					    "yAvisTitle");
	// This replaces the notes list as a whole rather than appending to it.
	graphNotes = properties.getPropertiesList(buildKey(keyName, "GraphNote"),
						  "");
	baseShapesVisible = properties
		.getPropertyAsBoolean(buildKey(keyName, "BaseShapesVisible"),
				      true);
    }

    public String getTitle() {
	return title;
    }

    boolean baseShapesVisible = true;

    /**
     * In SMTimeSeriesChart, any value other than the two RENDERER constants selects
     * DefaultXYItemRenderer.
     */
    String rendererType = RENDERER_SplineRenderer;

    ArrayList<String> graphNotes = new ArrayList<String>();

    HashMap<String, String> nameMap = new HashMap<String, String>();

    /**
     * The key is stored as a regular expression, so name "host" becomes a pattern that matches the
     * literal text ${host}; characters in name itself keep their regex meaning.
     */
    public void addNameVariable(String name, String value) {
	String varName = "\\$\\{" + name + "\\}";

	nameMap.put(varName, value);
    }

    /**
     * Keys are applied in HashMap order and placeholders without a registered name are left
     * unchanged. Because replaceAll is used, a $ or \ in a value is read as replacement syntax.
     */
    public String subNamedVariables(String line) {
	for (String key : nameMap.keySet()) {
	    String value = nameMap.get(key);
	    line = line.replaceAll(key, value);
	}
	return line;
    }

    public abstract JFreeChart generateLineChart();

    /**
     * This method outputs the chart object as a PDF file
     * 
     * @param chart
     * @param widthPdf
     * @param heightPdf
     * @param fileName
     */
    public static void writeChartToFileAsPdf(JFreeChart chart, int widthPdf,
					     int heightPdf, String fileName) {
	// Opens a new document with the default page size, draws the chart into one template and
	// closes the document, writing it to fileName.
	PdfWriter writer = null;

	Document document = new Document();

	try {
	    writer = PdfWriter.getInstance(document, new FileOutputStream(
								  fileName));
	    document.open();

	    PdfContentByte cb = writer.getDirectContent();
	    PdfTemplate tp = cb.createTemplate(widthPdf, heightPdf);
	    Graphics2D g2 = tp.createGraphics(widthPdf, heightPdf,
					      new DefaultFontMapper());

	    Rectangle2D r2D = new Rectangle2D.Double(0, 0, widthPdf, heightPdf);
	    chart.draw(g2, r2D);
	    g2.dispose();
	    // Offset 0,0 puts the template at the page's lower-left corner, since PDF coordinates
	    // start at the bottom.
	    cb.addTemplate(tp, 0, 0);

	} catch (Exception e) {
	    // Any failure here closes the document and is passed on to the caller.
	    document.close();
	    throw new RuntimeException(e);
	}

	document.close();
    }

    /**
     * This routine generates the chart and then appends it to the PDF section
     * 
     * @param writer
     * @param section
     */

    public void appendChartToPDF(PdfWriter writer, Section section) {
	// The PDF output uses the smaller font sizes because the chart is drawn at the unscaled width
	// and height.
	smallFontSize = 6.0f;
	mediumFontSize = 8.0f;
	JFreeChart chart = generateLineChart();
	appendChartToPDF(writer, section, chart, width, height);
    }

    /**
     * This routine converts a chart object and appends it to PDF file
     * 
     * @param writer
     * @param document
     * @param chart
     * @param width
     * @param height
     */
    public void appendChartToPDF(PdfWriter writer,
				 Document document, JFreeChart chart,
				 int width, int height) {
	// The chart is drawn as vector graphics into a PdfTemplate and then wrapped as an Image, so it
	// flows with the document content; a DocumentException is rethrown unchecked.
	try {
	    PdfContentByte cb = writer.getDirectContent();
	    PdfTemplate tp = cb.createTemplate(width, height);
	    Graphics2D g2 = tp.createGraphics(width, height,
					      new DefaultFontMapper());
	    Rectangle2D r2D = new Rectangle2D.Double(0, 0, width, height);
	    chart.draw(g2, r2D);
	    g2.dispose();
	    Image chartImage = Image.getInstance(tp);
	    document.add(chartImage);
	} catch (DocumentException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * A negative value means the width has not been measured yet. Once measured, it holds the
     * width in points of "W" in the report text font and is shared by all instances.
     */
    static float spaceWidth = -1.0f;

    static float getSpaceWidth() {
	if (spaceWidth < 0) {
	    spaceWidth = new Chunk("W", PdfReportWriter.textFont).getWidthPoint();
	}
	return spaceWidth;
    }

    /**
     * For example, a measured width of 10 points and a cnt of 3 give 30.
     */
    static float getSpaceWidth(int cnt) {
	if (spaceWidth < 0) {
	    spaceWidth = new Chunk("W", PdfReportWriter.textFont).getWidthPoint();
	}
	return spaceWidth * cnt;
    }

    /**
     * This routine converts a chart object and appends it to PDF file
     * 
     * @param writer
     * @param section
     * @param chart
     * @param width
     * @param height
     */
    public void appendChartToPDF(PdfWriter writer, Section section,
				 JFreeChart chart, int width, int height) {
	// The image is followed by a single paragraph in which each note becomes a chunk ended by a
	// newline.
	try {
	    PdfContentByte cb = writer.getDirectContent();
	    PdfTemplate tp = cb.createTemplate(width, height);
	    Graphics2D g2 = tp.createGraphics(width, height,
					      new DefaultFontMapper());
	    Rectangle2D r2D = new Rectangle2D.Double(0, 0, width, height);
	    chart.draw(g2, r2D);
	    g2.dispose();
	    Image chartImage = Image.getInstance(tp);
	    section.add(chartImage);
	    Paragraph para = new Paragraph();
	    section.add(para);

	    for (String note : graphNotes) {
		// A note starting with ". " loses only its leading dot, so ". item" becomes " item" and
		// keeps its indent.
		if (note.startsWith(". ")) {
		    int idx = note.length();
		    String note2 = note.substring(1);
		    idx = idx - note2.length();
		    note = note2;
		}

		para.add(new Chunk(note, PdfReportWriter.textFont));
		para.add(Chunk.NEWLINE);
	    }
	} catch (DocumentException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * This routine converts a chart object and appends it to PDF file
     * 
     * @param writer
     * @param section
     * @param chart
     * @param width
     * @param height
     */
    public void XappendChartToPDF(PdfWriter writer, Section section,
				  JFreeChart chart, int width, int height) {
	// Unlike the overload above, this gives each note its own paragraph.
	try {
	    PdfContentByte cb = writer.getDirectContent();
	    PdfTemplate tp = cb.createTemplate(width, height);
	    Graphics2D g2 = tp.createGraphics(width, height,
					      new DefaultFontMapper());
	    Rectangle2D r2D = new Rectangle2D.Double(0, 0, width, height);
	    chart.draw(g2, r2D);
	    g2.dispose();
	    Image chartImage = Image.getInstance(tp);
	    section.add(chartImage);
	    for (String aNote : graphNotes) {

		// Empty notes are replaced by a single space before being added.
		if (aNote.length() == 0)
		    aNote = " ";
		Paragraph para = new Paragraph();
		if (aNote.startsWith(". ")) {
		    int idx = aNote.length();
		    String note2 = aNote.substring(1);
		    idx = idx - note2.length();
		    aNote = note2;
		}

		para.add(new Chunk(aNote, PdfReportWriter.textFont));
		section.add(para);
	    }
	} catch (DocumentException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * This method outputs the chart object as a PNG file
     * 
     * @param file
     */
    public void writeChartToFile(File file) {
	// For example, the default 500 by 400 size is drawn at 1000 by 800 with the larger fonts.
	smallFontSize = 10.0f;
	mediumFontSize = 12.0f;
	JFreeChart chart = generateLineChart();
	writeChartToFile(file, chart, width * 2, height * 2);
    }

    public void writeChartToFile(File file, JFreeChart chart, int wd, int ht) {
	try {
	    Rectangle2D r2D = new Rectangle2D.Double(0, 0, wd, ht);
	    BufferedImage bi = new BufferedImage(wd, ht,
						 BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = bi.createGraphics();
	    chart.draw(g2, r2D);
	    g2.dispose();
	    ImageIO.write(bi, "png", file);
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * This method writes the chart object as a PNG image to the stream
     * 
     * @param out
     */
    public void writeChartAsPNG(OutputStream out) {
	smallFontSize = 10.0f;
	mediumFontSize = 12.0f;
	JFreeChart chart = generateLineChart();
	writeChartAsPNG(out, chart, width * 2, height * 2);
    }

    /**
     * This method writes the chart object as a PNG image to the stream
     * 
     * @param out
     * @param chart
     * @param wd
     * @param ht
     */
    public void writeChartAsPNG(OutputStream out, JFreeChart chart, int wd,
				int ht) {
	try {
	    // The PNG is written with alpha encoding on and a compression level of 0.
	    ChartUtilities.writeChartAsPNG(out, chart, wd, ht, true, 0);
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * Writes nothing by default; SMTimeSeriesChart overrides this to print its series as
     * comma-separated rows.
     */
    public void appendChartToText(PrintWriter writer) {
    }
}
