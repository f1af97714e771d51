/*
 * Draws a vertical bar chart with one bar per category label and one row of bars per series name.
 * addSeries writes values into dataset2, keyed by series name and label. generateLineChart plots
 * dataset2 on a CategoryAxisSkipLabels axis and puts value labels on the bars, with LabelGenerator
 * blanking zeros. It also rotates the category labels and sizes fonts from the inherited size
 * fields. generateLineChartOld applies the same styling to a chart from
 * ChartFactory.createBarChart, which has a default category axis and no legend.
 */
package com.ca.siteminder.policytraceanalysis.chart;

import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYSeries;

import patch.skipcategorylabels.CategoryAxisSkipLabels;

public class SmVertCatBarChart extends SmChart_Abstract implements SmChart {

    @Override
    public void setChartFromProperties(
	RuntimeProperties props,
	String	chartNameKey
    ) {
	super.setChartFromProperties(props, chartNameKey);
    }

    // Hides labels of zero-valued bars
    static class LabelGenerator extends StandardCategoryItemLabelGenerator {

	/**
	 * Only a label that is exactly "0" is blanked, so a value of 0 shows no text while 12 still
	 * shows "12"; any other rendering of zero would pass through.
	 */
	@Override
	public String generateLabel(CategoryDataset dataset, int row, int column) {
	    String label = super.generateLabel(dataset, row, column);
	    if (label.equals("0"))
		label = "";
	    return label;
	}
    }

    @Override
    public void setLabels(String title, String xAxisTitle, String yAxisTitle) {
	this.title = title;
	this.xAxisTitle = xAxisTitle;
	this.yAxisTitle = yAxisTitle;
    }

    /**
     * Rows are series names and columns are category labels. A second addValue for the same row
     * and label replaces the earlier value, and columns keep the order in which their labels were
     * first added.
     */
    DefaultCategoryDataset dataset2 = new DefaultCategoryDataset();

    /**
     * Only rowData and labels decide what reaches the dataset, but keys is indexed too, so all
     * three lists need at least rowData.size() entries.
     */
    public void addSeries(ArrayList<Long> keys, ArrayList<Long> rowData, ArrayList<String> labels, String catlabel) {
	XYSeries series = new XYSeries(catlabel);

	int freq = 4;
	for (int i = 0; i<rowData.size(); i++) {
	    long value = rowData.get(i);
	    String label = labels.get(i);
	    long time = keys.get(i);
	    dataset2.addValue(value, catlabel, label);
	}
    }

    @Override
    public JFreeChart generateLineChart() {

	BarRenderer barRenderer = new BarRenderer();

	// This becomes the plot's domain axis, so plot.getDomainAxis() further down returns this same
	// object.
	CategoryAxis customCategoryAxis = new CategoryAxisSkipLabels(xAxisTitle);
	((CategoryAxisSkipLabels)customCategoryAxis).setTickMarksVisible(true);
	((CategoryAxisSkipLabels)customCategoryAxis).setDisplaySkippedTickMarks(true);
	((CategoryAxisSkipLabels)customCategoryAxis).setAlgorithmType(11);

	NumberAxis numberAxis = new NumberAxis(yAxisTitle);
	CategoryPlot categoryPlot = new CategoryPlot(dataset2, customCategoryAxis, numberAxis, barRenderer);

	// This constructor adds a legend, unlike generateLineChartOld, which turns it off.
	JFreeChart chart = new JFreeChart(title, categoryPlot);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();

        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setRangePannable(true);

	// The cast holds because barRenderer was handed to the plot when it was built.
	BarRenderer renderer = (BarRenderer) plot.getRenderer();
	// Item labels sit 9 pixels from their anchor.
	renderer.setItemLabelAnchorOffset(9.0);
	renderer.setBaseItemLabelsVisible(true);

	LabelGenerator labelGenerator = new LabelGenerator();
	renderer.setBaseItemLabelGenerator(labelGenerator);

	renderer.setBaseItemLabelFont(renderer.getBaseItemLabelFont().deriveFont(smallFontSize));

	CategoryAxis domainAxis = plot.getDomainAxis();
	// Category labels are rotated a quarter turn upward so long labels fit under narrow bars.
	domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 2.0));
        domainAxis.setLabelFont(domainAxis.getTickLabelFont().deriveFont(smallFontSize));
	domainAxis.setTickLabelFont(domainAxis.getTickLabelFont().deriveFont(tinyFontSize));

	NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
	rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	// The 10% upper margin leaves headroom above the tallest bar for its label.
	rangeAxis.setUpperMargin(0.10);
        rangeAxis.setLabelFont(rangeAxis.getTickLabelFont().deriveFont(mediumFontSize));
	rangeAxis.setTickLabelFont(rangeAxis.getTickLabelFont().deriveFont(mediumFontSize));

        chart.setAntiAlias(true);
        chart.setBorderVisible(true);
        // The title is set to 12 points to sit with the smaller axis fonts.
        chart.getTitle().setFont(chart.getTitle().getFont().deriveFont((float)12.0));

	return chart;
    }

    /**
     * Applies the same styling as generateLineChart, but ChartFactory supplies a plain category
     * axis and bar renderer, with no legend and tooltips on; a styling change made in one method
     * does not reach the other.
     */
    public JFreeChart generateLineChartOld() {
	JFreeChart chart = ChartFactory.createBarChart(
	    title,	// chart title
	    xAxisTitle, 	// domain axis label
	    yAxisTitle, 	// range axis label
	    dataset2, 	// data
	    PlotOrientation.VERTICAL,
	    false,	// include legend
	    true,	// tooltips?
	    false	// URLs?
	    );

        CategoryPlot plot = (CategoryPlot) chart.getPlot();

        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setRangePannable(true);

	BarRenderer renderer = (BarRenderer) plot.getRenderer();
	renderer.setItemLabelAnchorOffset(9.0);
	renderer.setBaseItemLabelsVisible(true);

	LabelGenerator labelGenerator = new LabelGenerator();
	renderer.setBaseItemLabelGenerator(labelGenerator);

	renderer.setBaseItemLabelFont(renderer.getBaseItemLabelFont().deriveFont(smallFontSize));

	CategoryAxis domainAxis = plot.getDomainAxis();
	domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 2.0));
        domainAxis.setLabelFont(domainAxis.getTickLabelFont().deriveFont(smallFontSize));
	domainAxis.setTickLabelFont(domainAxis.getTickLabelFont().deriveFont(tinyFontSize));

	NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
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
