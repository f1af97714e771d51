package com.ca.siteminder.policytraceanalysis.chart;

import com.ca.siteminder.policytraceanalysis.rpt.PdfReportWriter;
import com.ca.siteminder.util.RuntimeProperties;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.ui.RectangleEdge;

/*******************************************************************************
 * This class can generate a chart with a list of time-series data sets
 */
public class SMTimeSeriesChart extends SmChart_Abstract implements SmChart {

    public SMTimeSeriesChart() {
    }

    @Override
    public void setChartFromProperties(RuntimeProperties props,
				       String keyName) {
	super.setChartFromProperties(props, keyName);
    }

    /**
     * Every added series lands in this one collection, which both the chart and the text output
     * read. Nothing in this class removes a series, so each add call adds another line.
     */
    TimeSeriesCollection dataset2 = new TimeSeriesCollection();

    /**
     * This routine adds a set of data points to the chart objects
     * 
     * @param rowData
     *            the data points of the series
     * @param timeLabel
     *            the time of each data point
     * @param seriesName
     *            the name of the series
     */
    public void addSeries(ArrayList<Integer> rowData,
			  ArrayList<Date> timeLabel, String seriesName) {
	// rowData and timeLabel are paired by index, so timeLabel needs at least as many entries as
	// rowData, and a null value fails on unboxing. TimeSeries rejects a second value for the same
	// period, so with Second periods the dates 10:00:00.200 and 10:00:00.700 collide.
	TimeSeries s1 = new TimeSeries(seriesName);
	for (int i = 0; i < rowData.size(); i++) {
	    int val = rowData.get(i);
	    Date d1 = timeLabel.get(i);
	    if (isUseMilliSec())
		s1.add(new FixedMillisecond(d1), val);
	    else
		s1.add(new Second(d1), val);
	}
	dataset2.addSeries(s1);
    }

    /**
     * This routine adds a set of data points to the chart objects
     * 
     * @param rowData
     *            the data points of the series
     * @param timeLabel
     *            the time of each data point
     * @param seriesName
     *            the name of the series
     */
    public void addSeriesLong(ArrayList<Long> rowData,
			      ArrayList<Date> timeLabel, String seriesName) {
	// Same pairing and period rules as addSeries, for long values.
	TimeSeries s1 = new TimeSeries(seriesName);
	for (int i = 0; i < rowData.size(); i++) {
	    long val = rowData.get(i);
	    Date d1 = timeLabel.get(i);
	    if (isUseMilliSec())
		s1.add(new FixedMillisecond(d1), val);
	    else
		s1.add(new Second(d1), val);
	}
	dataset2.addSeries(s1);
    }

    /**
     * This routine adds a set of data points to the chart objects
     * 
     * @param rowData
     *            the data points of the series
     * @param timeLabel
     *            the time of each data point
     * @param seriesName
     *            the name of the series
     */
    public void addSeriesDouble(ArrayList<Double> rowData,
				ArrayList<Date> timeLabel, String seriesName) {
	// Same pairing and period rules as addSeries, for double values.
	TimeSeries s1 = new TimeSeries(seriesName);
	for (int i = 0; i < rowData.size(); i++) {
	    double val = rowData.get(i);
	    Date d1 = timeLabel.get(i);
	    if (isUseMilliSec())
		s1.add(new FixedMillisecond(d1), val);
	    else
		s1.add(new Second(d1), val);
	}
	dataset2.addSeries(s1);
    }

    /**
     * Builds the chart from dataset2 and the current fields. The caller sets the font sizes first,
     * as the PDF and PNG paths do.
     */
    @Override
    /**
     * This method builds the basic chart object that is used in all chart outputs
     * 
     * @return
     */
    public JFreeChart generateLineChart() {
	NumberAxis xAxis = new NumberAxis(xAxisTitle);
	xAxis.setAutoRangeIncludesZero(false);
	NumberAxis yAxis = new NumberAxis(yAxisTitle);
	yAxis.setAutoRangeIncludesZero(false);
	XYLineAndShapeRenderer renderer = null;
	XYItemRenderer xyitemrenderer = null;
	if (rendererType.equals(RENDERER_SplineRenderer)) {
	    xyitemrenderer = new XYSplineRenderer();
	} else if (rendererType.equals(RENDERER_StepRenderer)) {
	    xyitemrenderer = new XYStepRenderer();
	} else {
	    xyitemrenderer = new DefaultXYItemRenderer();
	}
	// All three renderer classes extend XYLineAndShapeRenderer, so the cast below holds for every
	// branch. An unrecognized rendererType gets the default renderer.
	XYPlot plot = new XYPlot(dataset2, xAxis, yAxis,
				 xyitemrenderer);
	((XYLineAndShapeRenderer) xyitemrenderer)
		.setBaseShapesVisible(baseShapesVisible);
	// The title fields are overwritten with the substituted text, so placeholders are resolved
	// once, and variables added after the first call no longer reach these titles.
	title = subNamedVariables(title);
	xAxisTitle = subNamedVariables(xAxisTitle);
	yAxisTitle = subNamedVariables(yAxisTitle);
	JFreeChart jFreeChart = ChartFactory.createTimeSeriesChart(title,
								   xAxisTitle,
								   yAxisTitle, dataset2,
								   true, true,
								   false);
	// The factory builds its own plot and date axis, and the settings below go to that plot, not
	// to the one created above.
	XYPlot xyplot = (XYPlot) jFreeChart.getPlot();
	xyplot.setDomainPannable(true);
	xyplot.setRangePannable(false);
	xyplot.setDomainCrosshairVisible(true);
	xyplot.setRangeCrosshairVisible(true);
	// Swaps the factory's renderer for the selected one.
	xyplot.setRenderer(xyitemrenderer);
	xyplot.getRenderer();

	DateAxis dateaxis = (DateAxis) xyplot.getDomainAxis();
	// Uses the same patterns as getLabelFmt, so axis ticks and text output match.
	if (isUseMilliSec())
	    dateaxis.setDateFormatOverride(new SimpleDateFormat(
		    "dd-MMM-yyyy HH:mm:ss.SSS a"));
	else
	    dateaxis.setDateFormatOverride(new SimpleDateFormat(
		    "dd-MMM-yyyy HH:mm:ss a"));
	dateaxis.setLabelFont(dateaxis.getTickLabelFont().deriveFont(
								     smallFontSize));
	dateaxis.setTickLabelFont(dateaxis.getTickLabelFont().deriveFont(
									 smallFontSize));
	// Range-axis fonts are derived from the date-axis tick font, so both axes share one family.
	ValueAxis valueAxis = xyplot.getRangeAxis();
	valueAxis.setLabelFont(dateaxis.getTickLabelFont().deriveFont(
								      mediumFontSize));
	valueAxis.setTickLabelFont(dateaxis.getTickLabelFont().deriveFont(
									  mediumFontSize));

	// Vertical labels keep the long date strings from overlapping.
	dateaxis.setVerticalTickLabels(true);
	Color colors[] = new Color[3];
	jFreeChart.setBackgroundPaint(Color.white);
	colors[0] = new Color(59, 115, 185);
	colors[1] = new Color(0, 0, 0);
	colors[2] = new Color(255, 0, 0);
	jFreeChart.setAntiAlias(true);
	jFreeChart.setBorderVisible(true);
	jFreeChart.getLegend().setPosition(RectangleEdge.BOTTOM);
	jFreeChart.getLegend().setItemFont(
					   jFreeChart.getLegend().getItemFont()
						   .deriveFont(mediumFontSize));
	jFreeChart.getTitle().setFont(
				      jFreeChart.getTitle().getFont()
					      .deriveFont(12.0F));
	return jFreeChart;
    }

    /**
     * This routine generates the chart and then appends it to the PDF section
     * 
     * @param writer
     * @param section
     */

    public void XappendChartToPDF(PdfWriter writer, Section section) {
	// PDF output uses the small fonts at width by height points, while PNG output uses larger
	// fonts at double the pixel size.
	smallFontSize = 6.0F;
	mediumFontSize = 8.0F;
	JFreeChart chart = generateLineChart();
	// Resolves to the inherited Section overload, so notes get the ". " handling from
	// SmChart_Abstract.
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
    @Override
    public void appendChartToPDF(PdfWriter writer,
				 Document document, JFreeChart chart,
				 int width, int height) {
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
     * This routine converts a chart object and appends it to PDF file
     * 
     * @param writer
     * @param section
     * @param chart
     * @param width
     * @param height
     */
    @Override
    public void XappendChartToPDF(PdfWriter writer, Section section,
				  JFreeChart chart, int width, int height) {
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
	    // Unlike the inherited version, each note becomes its own paragraph exactly as written,
	    // with no ". " handling.
	    for (String note : graphNotes) {
		section.add(new Paragraph(note, PdfReportWriter.textFont));
	    }
	} catch (DocumentException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * This routine outputs the chart object as a PNG file
     * 
     * @param file
     */
    @Override
    public void writeChartToFile(File file) {
	// Fonts grow with the doubled size, so the default 500 by 400 chart is written as 1000 by 800
	// pixels.
	smallFontSize = 10.0F;
	mediumFontSize = 12.0F;
	JFreeChart chart = generateLineChart();
	writeChartToFile(file, chart, width * 2, height * 2);
    }

    @Override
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

    SimpleDateFormat labelFmt = null;

    /**
     * The format is fixed on first use, so changing the millisecond flag afterwards does not
     * change the text output.
     */
    SimpleDateFormat getLabelFmt() {
	if (labelFmt == null) {
	    if (isUseMilliSec())
		labelFmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS a");
	    else
		labelFmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss a");

	}
	return labelFmt;
    }

    /**
     * This routine outputs the chart data as comma separated text
     * 
     * @param writer
     */
    @Override
    public void appendChartToText(PrintWriter writer) {
	// With no series nothing is written, not even a header.
	if (dataset2.getSeriesCount() <= 0)
	    return;
	// Rows follow the periods of the first series only, so a period that appears only in a later
	// series is never written.
	TimeSeries s0 = dataset2.getSeries(0);
	String hdr = "";

	// The header starts with ", " so its first, unnamed column lines up with the time column;
	// series A and B give ", A, B".
	for (int i = 0; i < dataset2.getSeriesCount(); i++) {
	    TimeSeries s = dataset2.getSeries(i);
	    hdr += ", " + s.getKey();
	}
	writer.println(hdr);
	for (int i = 0; i < s0.getItemCount(); i++) {
	    RegularTimePeriod tp = s0.getTimePeriod(i);
	    String row = getLabelFmt().format(tp.getStart());
	    for (int j = 0; j < dataset2.getSeriesCount(); j++) {

		TimeSeries s = dataset2.getSeries(j);
		// Values are matched by exact period, and a series with no item for that period leaves an
		// empty cell, e.g. "t, 5, ".
		TimeSeriesDataItem sItem = s.getDataItem(tp);
		row = row + ", ";
		if (sItem != null) {
		    row = row + sItem.getValue();
		}
	    }
	    writer.println(row);
	}
    }
}
