/*
 * Builds a spline line chart from integer series whose x values are element positions, and writes
 * it as a PDF through the base class. Series added with addSeries go into dataset, which
 * generateLineChart reads along with the titles stored by setLabels, so both must be called before
 * write.
 */
package com.ca.siteminder.policytraceanalysis.chart;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

public class SMLineChart extends SmChart_Abstract implements SmChart {
	
	//require title, xaxis title, yaxis title
	
	String title;
	String xAxisTitle;
	String yAxisTitle;
	
	@Override
	public void setLabels(String title, String xAxisTitle, String yAxisTitle) {
		this.title = title;
		this.xAxisTitle = xAxisTitle;
		this.yAxisTitle = yAxisTitle;
	}
	
	public void write() {			//write to file
		// Renders a fresh chart on each call and passes it on with the width, height and fileName
		// the object holds.
		writeChartToFileAsPdf(generateLineChart(), width, height, fileName);
	}

	XYSeriesCollection dataset = new XYSeriesCollection();
	
	public void addSeries(ArrayList<Integer> rowData, String label) {
		final XYSeries xy = new XYSeries(label);
		for (int i=0; i<rowData.size(); ++i) {
			int value = rowData.get(i);
			// Each value is plotted against its index, so [4, 7, 2] gives the points (0,4), (1,7)
			// and (2,2).
			xy.add(i, value);
		}
		dataset.addSeries(xy);
	}
	
	@Override
	public JFreeChart generateLineChart() {   //generate chart object
		
		//axes
		NumberAxis xAxis = new NumberAxis(xAxisTitle);
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis yAxis = new NumberAxis(yAxisTitle);
		yAxis.setAutoRangeIncludesZero(false);

		XYSplineRenderer renderer = new XYSplineRenderer();
		
		XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
		// Point shapes are hidden so that only the smoothed curves show.
		renderer.setBaseShapesVisible(false);
		
	    plot.setBackgroundPaint(Color.lightGray);
	    plot.setDomainGridlinePaint(Color.white);
	    plot.setRangeGridlinePaint(Color.white);

		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

		chart.setBackgroundPaint(Color.white);
		
		Paint bluePaint = new Color(59,115,185);
		Paint blackPaint = new Color(0,0,0);
		Paint redPaint = new Color(255,0,0);
		
		chart.setAntiAlias(true);
		chart.setBorderVisible(true);
		chart.getLegend().setPosition( RectangleEdge.BOTTOM );
		
		// Colors follow the order of addSeries calls: the first series is black, the second and
		// third are red, and the fourth is blue. Any later series keeps the renderer's default
		// color.
		renderer.setSeriesPaint(0, blackPaint);
		renderer.setSeriesPaint(1, redPaint);
		renderer.setSeriesPaint(2, redPaint);
		renderer.setSeriesPaint(3, bluePaint);
		
		return chart;
	}
}
