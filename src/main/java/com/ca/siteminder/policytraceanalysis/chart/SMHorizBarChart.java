/*
 * Collects labelled values into a category dataset and draws them as a horizontal bar chart with a
 * small text annotation for each bar. The addSeries and addSeriesDouble methods fill dataset2 and
 * annotationList together, one entry per index. Both must run before generateLineChart, which
 * builds the chart, attaches every annotation collected so far, and styles the renderer and axes.
 * appendChartToText reads the same dataset2 to write it out as text lines.
 */
package com.ca.siteminder.policytraceanalysis.chart;

import com.ca.siteminder.util.RuntimeProperties;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAnchor;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.TextAnchor;

public class SMHorizBarChart extends SmChart_Abstract implements SmChart 
{
	@Override
	public void setChartFromProperties(RuntimeProperties props,
			String chartName) {
		super.setChartFromProperties(props, chartName);
	}
	
	/**
	 * Label generator that shows each bar's row key, which is the catlabel passed to the add
	 * methods, in place of the bar's value.
	 */
	static class LabelGenerator extends StandardCategoryItemLabelGenerator { 
	    @Override
	    public String generateLabel(CategoryDataset dataset,int series,int category)
	    {
	    	Comparable xVal = dataset.getRowKey(series);
	    	return xVal.toString();
	    }
	}

	@Override
	public void setLabels(String title, String xAxisTitle, String yAxisTitle) {
		this.title = title;
		this.xAxisTitle = xAxisTitle;
		this.yAxisTitle = yAxisTitle;
	}

	@Override
	public void appendChartToText(PrintWriter writer) {
		// Writes one "row, column, value" line for each pair of keys, row by row. For example, row
		// "hits", column "ruleA" and value 5 print as "hits, ruleA, 5". A pair with no stored
		// value prints null.
		List<Comparable> rowKeys = dataset2.getRowKeys();
		List<Comparable> colKeys = dataset2.getColumnKeys();
		for (Comparable rowKey : rowKeys) {
			for (Comparable colKey : colKeys) {
				Number value = dataset2.getValue(rowKey, colKey);
				String msg = rowKey.toString() + ", " + colKey.toString() + ", " + value;
				writer.println(msg);
			}
		}
	}

	DefaultCategoryDataset dataset2 = new DefaultCategoryDataset();
	/**
	 * Holds one annotation per added value; addAnnotations attaches them to the plot.
	 */
	ArrayList<CategoryTextAnnotation> annotationList = new ArrayList<CategoryTextAnnotation>(); //annotations on request
	
	/**
	 * Each index i adds rowData[i] under row key catlabel and column labels[i], so labels and
	 * errMsgList need at least rowData.size() entries. Reusing a label under the same catlabel
	 * overwrites the earlier value but still adds another annotation.
	 */
	public void addSeries(ArrayList<Long> rowData, ArrayList<String> labels, ArrayList<String> errMsgList, String catlabel){
		for (int i=0; i<rowData.size(); ++i) {
			long value = rowData.get(i);
			String label = labels.get(i);
			dataset2.addValue(value, catlabel, label);
			
			String errMsg = errMsgList.get(i);
			// Messages longer than 100 characters keep their first 100 and gain "...", so a
			// 150-character message becomes 103 characters.
			if (errMsg.length() > 100) {
				errMsg = errMsg.substring(0, 100) + "...";
			}
			// The annotation is anchored to the bar's category at value 0, the bar's base, and
			// placed at the end of the category band. This method uses a fixed 5-point font, while
			// addSeriesDouble uses smallFontSize.
			CategoryTextAnnotation cta = new CategoryTextAnnotation(errMsg, label, 0D);
			cta.setFont(	cta.getFont().deriveFont(5F)	);
			cta.setTextAnchor(TextAnchor.TOP_LEFT);
			cta.setCategoryAnchor(CategoryAnchor.END);
			annotationList.add( cta );
		}
	}

	public void addSeriesDouble(ArrayList<Double> rowData, ArrayList<String> labels, ArrayList<String> errMsgList, String catlabel){
		for (int i=0; i<rowData.size(); ++i) {
			double value = rowData.get(i);
			String label = labels.get(i);
			dataset2.addValue(value, catlabel, label);
			
			String errMsg = errMsgList.get(i);
			if (errMsg.length() > 100) {
				errMsg = errMsg.substring(0, 100) + "...";
			}
			CategoryTextAnnotation cta = new CategoryTextAnnotation(errMsg, label, 0D);
			cta.setFont(	cta.getFont().deriveFont(smallFontSize)	);
			cta.setTextAnchor(TextAnchor.TOP_LEFT);
			cta.setCategoryAnchor(CategoryAnchor.END);
			annotationList.add( cta );
		}
	}
	
	/**
	 * Adds every collected annotation to the given plot, in the order the values were added.
	 */
	void addAnnotations(CategoryPlot crp){
		Iterator it = annotationList.iterator();
		while (it.hasNext()) {
			CategoryTextAnnotation cta = (CategoryTextAnnotation) it.next();
			crp.addAnnotation( cta);
		}
	}
	
	@Override
	public JFreeChart generateLineChart() {   //generate chart object
		
		//axes
		NumberAxis xAxis = new NumberAxis(xAxisTitle);
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis yAxis = new NumberAxis(yAxisTitle);
		yAxis.setAutoRangeIncludesZero(false);
		
		// Horizontal orientation puts categories down the side and values across. The legend is
		// off, tooltips are on and URLs are off; the range axis goes to the bottom.
		JFreeChart chart = ChartFactory.createBarChart(title, xAxisTitle, yAxisTitle, dataset2,PlotOrientation.HORIZONTAL,false, true, false);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		plot.setRangePannable(true);
		
		addAnnotations(plot);
		
		BarRenderer brRend = (BarRenderer) plot.getRenderer();
		
		// Item labels sit 9 units past the end of each bar. With the standard generator they show
		// the bar's value.
		brRend.setItemLabelAnchorOffset(9);
		brRend.setBaseItemLabelsVisible(true);
			
		StandardCategoryItemLabelGenerator cdLabels = new StandardCategoryItemLabelGenerator();
		brRend.setBaseItemLabelGenerator( cdLabels);
		brRend.setBaseItemLabelFont(	brRend.getBaseItemLabelFont().deriveFont(smallFontSize)	);
		
		// Tooltips read "series, category) = value per 100,000", with the value formatted by "0",
		// so 12.7 shows as 13.
		brRend.setBaseToolTipGenerator( new StandardCategoryToolTipGenerator("{0}, {1}) = {2} per 100,000", new DecimalFormat("0")) );
		
		CategoryAxis categoryAxis = plot.getDomainAxis();
		// A quarter of the category axis is left as gaps between bars, plus 2% at each end.
		categoryAxis.setCategoryMargin(.25);
		categoryAxis.setUpperMargin(.02);
		categoryAxis.setLowerMargin(.02);
		
		categoryAxis.setLabelFont(	categoryAxis.getTickLabelFont().deriveFont(smallFontSize)	);
		categoryAxis.setTickLabelFont(	categoryAxis.getTickLabelFont().deriveFont(smallFontSize)	);
		
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units keep range ticks on whole numbers. The 10% upper margin leaves room
		// beyond the longest bar for its item label.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.10);
		rangeAxis.setLabelFont(	rangeAxis.getTickLabelFont().deriveFont(mediumFontSize)	);
		rangeAxis.setTickLabelFont(	rangeAxis.getTickLabelFont().deriveFont(mediumFontSize)	);
		rangeAxis.setVerticalTickLabels(true);
		
		chart.setAntiAlias(true);
		chart.setBorderVisible(true);
		chart.getTitle().setFont(	chart.getTitle().getFont().deriveFont(12F) 		);
				
		return chart;
	}
}
