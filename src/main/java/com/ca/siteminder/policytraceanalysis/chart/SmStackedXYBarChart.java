/*
 * Builds a stacked bar chart over numeric x positions and draws a line of per-position totals over
 * it. Each addSeries call turns parallel value and x lists into a series in the shared
 * seriesCollection. generateLineChart plots that collection as dataset 0, with value labels on the
 * bars. It also calls getTotals once to build dataset 1, so every series must be added before it
 * runs or the totals line will leave it out. buildSampleGraph feeds three small series through
 * this path and returns the chart as PNG bytes.
 */
package com.ca.siteminder.policytraceanalysis.chart;

import com.ca.siteminder.util.RuntimeProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.ui.TextAnchor;

public class SmStackedXYBarChart extends SmChart_Abstract implements SmChart {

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
    
    /**
     * Every series must carry the same x values, because getTotals reads a y from every series
     * at every item index.
     */
    DefaultTableXYDataset seriesCollection = new DefaultTableXYDataset();
    ArrayList<CategoryTextAnnotation> annotationList = new ArrayList<>();
    
    public void addSeries(ArrayList<Long> rowData, ArrayList<Long> rowTime, String catlabel) {
	// Auto-sort is on and duplicate x values are off, because DefaultTableXYDataset rejects series
	// that allow duplicates; items end up ordered by x rather than by list order.
	XYSeries series = new XYSeries(catlabel, true, false);
	// rowTime is read at the same index as rowData, so it needs at least as many entries, and a
	// repeated time within one call makes XYSeries.add throw.
	for(int i = 0; i<rowData.size(); i++) {
	    long value = rowData.get(i);
	    long time = rowTime.get(i);
	    series.add(time, value);
	}
	seriesCollection.addSeries(series);
    }

    // Sums the values of all series at each x position
    DefaultTableXYDataset getTotals() {
        DefaultTableXYDataset lineSeriesCollection = new DefaultTableXYDataset();
        XYSeries totalsSeries = new XYSeries("CaseCountX", true, false);
        XYSeries seriesY = new XYSeries("CaseCountY", true, false);

        // i walks the shared x positions and j walks the series, and the x comes from series 0.
        // For the sample data at x=1, 500 + 500 + (-50) gives a total of 950, followed by 610 at
        // x=2 and 380 at x=3. With no series the outer loop never runs and the totals series stays
        // empty.
        for (int i = 0; i < seriesCollection.getItemCount(); i++) {
            Number time = null;
            long value = 0;
            for (int j = 0; j < seriesCollection.getSeriesCount(); j++) {
                if (time == null) {
                    time = seriesCollection.getX(j, i);
                }
                value += seriesCollection.getY(j, i).longValue();
            }
            totalsSeries.add(time, value, true);
        }
        lineSeriesCollection.addSeries(totalsSeries);

        return lineSeriesCollection;
    }

    @Override
    public JFreeChart generateLineChart() {        
        NumberAxis domainAxis = new NumberAxis(xAxisTitle);
        domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        // The range axis title is fixed as "Count", whatever setLabels received.
        NumberAxis rangeAxis = new NumberAxis("Count");
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // A 10% upper margin leaves room above the tallest stack for the item labels anchored
        // above each bar.
        rangeAxis.setUpperMargin(0.10);

        // The 0.15 margin trims each bar's width by 15% so neighbouring stacks stay apart.
        StackedXYBarRenderer renderer = new StackedXYBarRenderer(.15);
        renderer.setDrawBarOutline(false);
        renderer.setBaseItemLabelsVisible(true);
        renderer.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator());
        // Positive values get labels centred just above their bar segment; no negative position is
        // set here, so negative segments keep the renderer's default.
        renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER));
        // Stacks start from y = 0.0.
        renderer.setBase(0.0);
        
        // Dataset 0 is the same seriesCollection object that addSeries fills.
        XYPlot xyPlot = new XYPlot(seriesCollection, domainAxis, rangeAxis, renderer);

        JFreeChart chart = new JFreeChart(title, xyPlot);

        XYPlot plot = (XYPlot) chart.getPlot();

        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setRangePannable(true);

        LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();
        StandardXYItemRenderer totalsRenderer = new StandardXYItemRenderer();
        // Dataset 1 holds the totals and is drawn by totalsRenderer as a line with markers.
        plot.setDataset(1, getTotals());
        plot.setRenderer(1, totalsRenderer);
       
        // FORWARD draws dataset 0 before dataset 1, which puts the totals line on top of the bars.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        totalsRenderer.setBaseShapesVisible(true);
        totalsRenderer.setBaseShapesFilled(true);
        totalsRenderer.setBaseFillPaint(Color.white);
        totalsRenderer.setSeriesStroke(0, new BasicStroke(4.0f));
        totalsRenderer.setSeriesOutlineStroke(0, new BasicStroke(4.0f));
        // The marker is a 10-pixel circle centred on the point by the -5,-5 offset, filled white
        // and outlined with the 4-pixel stroke.
        totalsRenderer.setSeriesShape(0, new Ellipse2D.Double(-5, -5, 10.0, 10.0));

        return chart;
    }

    /**
     * Produces a PNG of a three-series example and returns it as an in-memory stream.
     */
    static InputStream buildSampleGraph() throws IOException {
        SmStackedXYBarChart chart = new SmStackedXYBarChart();
        ArrayList<Long> keys = new ArrayList<>();
        ArrayList<Long> rowData = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        String catlabel = "Series 1";
        keys.add(new Long(1));
        keys.add(new Long(2));
        keys.add(new Long(3));

        rowData.add(new Long(500));
        rowData.add(new Long(300));
        rowData.add(new Long(200));

        labels.add("A");
        labels.add("B");
        labels.add("C");

        chart.addSeries(rowData, keys, catlabel);
        catlabel="Series 2";
        // rowData is passed again unchanged, so Series 2 repeats Series 1.
        chart.addSeries(rowData, keys, catlabel);

        // Clearing and refilling rowData leaves the first two series intact, because addSeries
        // copied each value into its own XYSeries.
        rowData.clear();
        // Series 3 has negative values at x=1 and x=3, which stack below zero.
        rowData.add(new Long(-50));
        rowData.add(new Long(10));
        rowData.add(new Long(-20));
        catlabel="Series 3";
        chart.addSeries(rowData, keys, catlabel);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        chart.writeChartAsPNG(baos);
        baos.flush();
        baos.close();
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }
}
