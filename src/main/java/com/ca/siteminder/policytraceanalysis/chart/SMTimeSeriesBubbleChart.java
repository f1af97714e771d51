/*
 * Turns value lists paired with timestamps into time series and draws them as a time-axis chart,
 * either embedded in a PDF section or saved as a PNG. The addSeries variants for int, long and
 * double values each append one TimeSeries to dataset2, keyed to milliseconds or whole seconds as
 * isUseMilliSec decides. generateLineChart then reads dataset2, the renderer type, the titles and
 * the current font sizes. The PDF path sets the fonts to 6 and 8 points and the PNG path to 10 and
 * 12 before generating, and those sizes stay in the fields afterwards. The chart is rebuilt on
 * every output call, so series added in between appear in the next output.
 */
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
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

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
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleEdge;

public class SMTimeSeriesBubbleChart extends SmChart_Abstract implements SmChart {
	
	@Override
	public void setChartFromProperties(RuntimeProperties props, String chartName){
		super.setChartFromProperties(props, chartName);
	}
	
	/**
	 * Shared by the add methods and generateLineChart; series keep the order in which they were
	 * added.
	 */
	TimeSeriesCollection dataset2 = new TimeSeriesCollection();

	/**
	 * times needs at least rowData.size() entries, because value i is stored at times[i].
	 */
	public void addSeries(ArrayList<Integer> rowData, ArrayList<Date> times, String label){
		final TimeSeries ts = new TimeSeries(label);
		for (int i=0; i<rowData.size(); ++i) {
			int value = rowData.get(i);
			Date time = times.get(i);
			
			// At second resolution, timestamps within the same second map to one period, and
			// TimeSeries.add rejects a second entry for that period with a SeriesException. For
			// example, 10:00:00.200 and 10:00:00.900 both become 10:00:00.
			if (isUseMilliSec()) {
				ts.add(new FixedMillisecond(time), value);
			}
			else {
				ts.add(new Second(time), value);
			}
		}
		dataset2.addSeries(ts);

	}
	
	/**
	 * Same as addSeries but for long values, and the same duplicate-second rule applies.
	 */
	public void addSeriesLong(ArrayList<Long> rowData, ArrayList<Date> times, String label){
		final TimeSeries ts = new TimeSeries(label);
		for (int i=0; i<rowData.size(); ++i) {
			long value = rowData.get(i);
			Date time = times.get(i);
			
			if (isUseMilliSec()) {
				ts.add(new FixedMillisecond(time), value);
			}
			else {
				ts.add(new Second(time), value);
			}
		}
		dataset2.addSeries(ts);
	}
	
	/**
	 * Double-valued form, with the same timestamp pairing and duplicate-second rule.
	 */
	public void addSeriesDouble(ArrayList<Double> rowData, ArrayList<Date> times, String label){
		final TimeSeries ts = new TimeSeries(label);
		for (int i=0; i<rowData.size(); ++i) {
			double value = rowData.get(i);
			Date time = times.get(i);
			if (isUseMilliSec()) {
				ts.add(new FixedMillisecond(time), value);
			}
			else {
				ts.add(new Second(time), value);
			}
		}
		dataset2.addSeries(ts);
	}
	
	@Override
	public JFreeChart generateLineChart() {   //generate chart object
		
		//axes
		NumberAxis xAxis = new NumberAxis(xAxisTitle);
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis yAxis = new NumberAxis(yAxisTitle);
		yAxis.setAutoRangeIncludesZero(false);

		XYLineAndShapeRenderer itemRenderer;
		// Any rendererType other than the spline or step constants falls back to the default line
		// renderer.
		if (rendererType.equals(RENDERER_SplineRenderer)) {
			itemRenderer = new XYSplineRenderer();
		}
		else if (rendererType.equals(RENDERER_StepRenderer)) {
			itemRenderer = new XYStepRenderer();
		}
		else {
			itemRenderer = new DefaultXYItemRenderer();
		}
		
		XYPlot plot = new XYPlot(dataset2, xAxis, yAxis, itemRenderer);
		// The shapes setting is stored on the renderer object itself, so it carries over when that
		// renderer is moved onto the chart's plot below.
		itemRenderer.setBaseShapesVisible(baseShapesVisible);
		
		// The substituted text replaces the stored titles, so a later call starts from the already
		// substituted values.
		title = subNamedVariables(title);
		xAxisTitle =subNamedVariables(xAxisTitle);
		yAxisTitle =subNamedVariables(yAxisTitle);
		
		// The factory builds its own plot with a date domain axis, which the DateAxis cast below
		// relies on. The legend and tooltips are on and URLs are off.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(title, xAxisTitle, yAxisTitle, dataset2, true, true, false);
		XYPlot	xyPlot = (XYPlot) chart.getPlot();
		
		xyPlot.setDomainPannable(true);
		xyPlot.setRangePannable(false);

		xyPlot.setDomainCrosshairVisible(true);
		xyPlot.setRangeCrosshairVisible(true);
		
		// Replaces the factory's default renderer with the one chosen above, along with its shapes
		// setting.
		xyPlot.setRenderer(itemRenderer);
		
		XYItemRenderer rend = xyPlot.getRenderer();
		
		DateAxis dAxis = (DateAxis) xyPlot.getDomainAxis();
		// Tick labels include milliseconds only when the series were built at millisecond
		// resolution.
		if (isUseMilliSec()) {
			dAxis.setDateFormatOverride(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS a"));
		}
		else {
			dAxis.setDateFormatOverride(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss a"));
		}
		
		dAxis.setLabelFont( dAxis.getTickLabelFont().deriveFont(smallFontSize));
		dAxis.setTickLabelFont( dAxis.getTickLabelFont().deriveFont(smallFontSize));
		
		ValueAxis vAxis = xyPlot.getRangeAxis();
		// Range axis fonts are derived from the date axis tick font just set, at the medium size.
		vAxis.setLabelFont( dAxis.getTickLabelFont().deriveFont(mediumFontSize));
		vAxis.setTickLabelFont( dAxis.getTickLabelFont().deriveFont(mediumFontSize));

		dAxis.setVerticalTickLabels(true);
		
		chart.setBackgroundPaint(Color.white);
		
		Paint bluePaint = new Color(59,115,185);
		Paint blackPaint = new Color(0,0,0);
		Paint redPaint = new Color(255,0,0);
	
		chart.setAntiAlias(true);
		chart.setBorderVisible(true);
		chart.getLegend().setPosition(  RectangleEdge.BOTTOM );
		
	    chart.getLegend().setItemFont(	chart.getLegend().getItemFont().deriveFont(mediumFontSize)	);
		
		chart.getTitle().setFont(	chart.getTitle().getFont().deriveFont(12F) 		);
		
		return chart;
	}

	@Override
	public void appendChartToPDF(PdfWriter writer, Section section){
		// Smaller fonts are used for the PDF, where the chart is drawn at width by height.
		// writeChartToFile uses larger fonts at double size.
		smallFontSize = 6F;
		mediumFontSize = 8F;

		JFreeChart chart = generateLineChart();
		appendChartToPDF(writer, section, chart, width, height);
	}
	
	@Override
	public void appendChartToPDF(PdfWriter writer, Document document, JFreeChart chart, int width, int height){
	    try {
	        // Draws the chart as vector graphics into a template of the given size, then wraps it
	        // in an Image so the document places it like any other element. A DocumentException is
	        // rethrown as a RuntimeException.
	        PdfContentByte contentByte =  writer.getDirectContent();
	        PdfTemplate template = contentByte.createTemplate(width, height);
	        Graphics2D graphics2d = template.createGraphics(width, height, new DefaultFontMapper());
	        Rectangle2D rectangle2d = new Rectangle2D.Double(0, 0, width, height);
	        chart.draw(graphics2d, rectangle2d);
	        graphics2d.dispose();
	        Image image = Image.getInstance(template);
	        document.add(image);
	    } catch (DocumentException e) {
	        throw new RuntimeException(e);
	    }		
	}
	
	@Override
	public void appendChartToPDF(PdfWriter writer, Section section, JFreeChart chart, int width, int height){
	    try {
	        PdfContentByte contentByte =  writer.getDirectContent();
	        PdfTemplate template = contentByte.createTemplate(width, height);
	        Graphics2D graphics2d = template.createGraphics(width, height, new DefaultFontMapper());
	        Rectangle2D rectangle2d = new Rectangle2D.Double(0, 0, width, height);
	        chart.draw(graphics2d, rectangle2d);
	        graphics2d.dispose();
	        Image image = Image.getInstance(template);
	        // The image goes into the section first. Each graph note then follows as its own
	        // paragraph in the report text font, in list order.
	        section.add(image);
	        
	        Iterator<String> it = graphNotes.iterator();
	        while (it.hasNext()) {
	        	String note = it.next();
		        section.add( new Paragraph(note, PdfReportWriter.textFont) );
	        }

	        
	    } catch (DocumentException e) {
	        throw new RuntimeException(e);
	    }		
	}

	@Override
	public void writeChartToFile(File imageFile) {
		// Fonts grow to 10 and 12 points because the PNG is drawn at twice the stored size; for
		// example, 600 by 400 becomes 1200 by 800.
		smallFontSize = 10F;
		mediumFontSize = 12F;

		JFreeChart chart = generateLineChart();
		writeChartToFile(imageFile, chart, width * 2, height * 2);
	}
	
	@Override
	public void writeChartToFile(File imageFile, JFreeChart chart, int width, int height) {
		try {
			//create the graphics
			Rectangle2D rect = new Rectangle2D.Double(0, 0, width, height);
	
			//create AWT image
			BufferedImage bi = new BufferedImage(	width, height, BufferedImage.TYPE_INT_ARGB);
	
			Graphics2D g2 = bi.createGraphics();
			// The chart fills the whole image rectangle. The graphics context is disposed before
			// the image is encoded as PNG.
			chart.draw(g2, rect);
			g2.dispose();
	
			// An IOException is rethrown unchecked.
			ImageIO.write(bi, "png", imageFile);
	
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void appendChartToText(PrintWriter pw) {
		for (int pos=0; pos < dataset2.getSeriesCount(); pos++){
			TimeSeries ts = dataset2.getSeries(pos);
			List items = ts.getItems();
			
		}
	}


}
