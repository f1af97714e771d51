/*
 * Draws a bar chart over numeric x values, with one bar per data point. addSeries copies value and
 * x lists into a series in seriesCollection. generateLineChart wraps that collection in an
 * XYBarDataset that gives each bar a fixed width, builds the chart with
 * ChartFactory.createXYBarChart and then restyles its axes, labels and title.
 */
package com.ca.siteminder.policytraceanalysis.chart;

import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class SmXYBarChart extends SmChart_Abstract implements SmChart {

    @Override
    public void setChartFromProperties(
	RuntimeProperties props, 
	String	chartNameKey
    ) {
	super.setChartFromProperties(props, chartNameKey);
    }

    @Override
    public void setLabels(String title, String xAxisTitle, String yAxisTitle) {
	this.title = title;
	this.xAxisTitle = xAxisTitle;
	this.yAxisTitle = yAxisTitle;
    }

    XYSeriesCollection seriesCollection = new XYSeriesCollection();
    ArrayList<CategoryTextAnnotation> annotationList = new ArrayList<>();

    public void addSeries(ArrayList<Long> rowData, ArrayList<Long> rowTime, String catlabel) {
	// A default XYSeries sorts by x and allows repeated x values, so two points at one x draw as
	// overlapping bars.
	XYSeries series = new XYSeries(catlabel);
	// rowTime is read at the same index as rowData, so it needs at least as many entries.
	for(int i = 0; i<rowData.size(); i++) {
	    long value = rowData.get(i);
	    long time = rowTime.get(i);
	    series.add(time, value);
	}
	seriesCollection.addSeries(series);
    }

    @Override
    public JFreeChart generateLineChart() {
	NumberAxis xAxis = new NumberAxis(xAxisTitle);
	xAxis.setAutoRangeIncludesZero(false);
	NumberAxis yAxis = new NumberAxis(yAxisTitle);
	yAxis.setAutoRangeIncludesZero(false);
	// Each bar spans 5.0 x units centred on its x: a point at x=100 covers 97.5 to 102.5, so
	// points less than 5 apart overlap.
	XYBarDataset barDataset = new XYBarDataset(seriesCollection, 5.0);
	// With the date-axis flag false, the factory supplies a NumberAxis domain and an
	// XYBarRenderer, which the casts below rely on.
	JFreeChart chart = ChartFactory.createXYBarChart(
	    title,	// chart title
	    xAxisTitle, 	// domain axis label
	    false, 	// date axis?
	    yAxisTitle, 	// range axis label
	    barDataset, 	// data
	    PlotOrientation.VERTICAL,
	    false,	// include legend
	    true,	// tooltips?
	    false	// URLs?
	    );
        XYPlot plot = (XYPlot) chart.getPlot();

        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setRangePannable(true);

	XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
	renderer.setItemLabelAnchorOffset(9.0);
	renderer.setBaseItemLabelsVisible(true);

	renderer.setBaseItemLabelFont(renderer.getBaseItemLabelFont().deriveFont(smallFontSize));

        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        domainAxis.setLabelFont(domainAxis.getTickLabelFont().deriveFont(smallFontSize));
	domainAxis.setTickLabelFont(domainAxis.getTickLabelFont().deriveFont(smallFontSize));
	// Vertical tick labels keep wide numbers from running into each other along the x axis.
	domainAxis.setVerticalTickLabels(true);

	NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
	// Integer tick units and a 10% upper margin give whole-number counts and headroom above the
	// tallest bar.
	rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	rangeAxis.setUpperMargin(0.10);
        rangeAxis.setLabelFont(rangeAxis.getTickLabelFont().deriveFont(mediumFontSize));
	rangeAxis.setTickLabelFont(rangeAxis.getTickLabelFont().deriveFont(mediumFontSize));

        chart.setAntiAlias(true);
        chart.setBorderVisible(true);
        chart.getTitle().setFont(chart.getTitle().getFont().deriveFont((float)12.0));

	return chart;
    }
}
