package com.ca.siteminder.policytraceanalysis.rpt;

import com.ca.siteminder.policytraceanalysis.chart.SmChart;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.io.PrintWriter;

/**
 * Plain-text output. Fonts, colours, pages and chapters are ignored, and table cells are
 * tab-separated with each row ended by saveRow.
 */
public class TextReportWriter implements ReportWriter  {

  PrintWriter writer = null;
 
  public TextReportWriter(PrintWriter writer) {
    this.writer = writer;
  }
  
  
  @Override
	public void addTitlePage(String title, String para1, String para2) {
  	addLine("Report Title : "+title);
  	addLine(para1);
  	addLine(para2);
	}

	@Override
	public com.lowagie.text.Font getFixedFont(int style, FontSize fontSize) {
		// fontSize is ignored. The font is always 12 points.
		Font font = FontFactory.getFont(FontFactory.COURIER, 12, style);
		return font;
	}
   
  @Override
	public com.lowagie.text.Font getFont(int style, FontSize fontSize) {
	  Font font = FontFactory.getFont(FontFactory.HELVETICA, 12, style);
	  return font;
  }

  @Override
  public void setTextFont(Font font) {}
  
  @Override
  public void restoreTextFont() {}
  

	@Override
  public void addLine(String text) {
    writer.println(text);
  }

  @Override
  public void addLineWithBgColor(String text, Color bgColor) {
  	addLine(text);
  }
  
  @Override
  public void addLine(String text, FontSize fontSize) {
  	addLine(text);
  }
  
	@Override
  public void addLine(String text, Font font) {
  	addLine(text);
  }
  
  @Override
  public void addLineWithBgColor( String text, FontSize fontSize, Color bgColor ) {
  	addLineWithBgColor(text, bgColor);
  }

	@Override
	public void setPageSize(Rectangle rect) {
	// not used.	
	}

	@Override
  public void setHeader(String line) {
  	// not used
  }
  
	@Override
  public void setFooter(String line) {
  	// not used
  }
  
  @Override
  public void open() {
  //  nothing to do.
  }
  
  int tableWidth = -1;
  
  @Override
  public void addTable(int cols) {
   //  nothing to do.
  }
  
  @Override
	public void addTable(float[] tableSize) {
    //  nothing to do.
  }
    
	@Override
  public void addHeaderCell( String line ) {
    // A header cell gets no leading tab, while each data cell is preceded by one.
    writer.print(line);
  }
  
	@Override
  public void addCell( String line ) {
    writer.print("\t"+line);
  }
  
	@Override
  public void startCell() {
  	// Only marks the cell boundary. Text added to the cell with addLine ends the output line.
  	writer.print("\t");
  }

  @Override
  public void endCell() {
  }

  
  @Override
  public void saveRow( ) {
    writer.println();
  }  
  
  @Override
  public void saveTable() {
  //  nothing to do.
  }
  
  @Override
  public void newPage() {
  //  nothing to do in the text report writer yet.
  }  
  
  @Override
  public void startChapter(String name) {
  //  nothing to do in the text report writer yet.
  }
    
  @Override
  public void endChapter() {
  //  nothing to do in the text report writer yet.
  }
  
  @Override
  public void startSection(String name) {
  //  nothing to do in the text report writer yet.
  }
  
  @Override
  public void endSection() {
  //  nothing to do in the text report writer yet.
  }
  
  @Override
  public void startIndent() {
  //  nothing to do in the text report writer yet.
  }
  
  @Override
  public void endIndent() {
  //  nothing to do in the text report writer yet.
  }

	@Override
  public void startList(boolean ordered) {
    //  nothing to do in the text report writer yet.
  }
  
  @Override
	public void endList() {
    //  nothing to do in the text report writer yet.
  }
  
  
  @Override
  public void save() {
    writer.flush();
    // Closes the PrintWriter supplied by the caller, so it cannot be used after save.
    writer.close();
  }
  
  @Override
	public void addChart( String chartName, SmChart chart ) {
    // Unlike the PDF writer, the chart name is printed here as well as the title.
    writer.println("Graph : "+chartName);
    String title = chart.subNamedVariables( chart.getTitle() );
    writer.println("Chart : "+title);
    chart.appendChartToText( writer );
  }
	

}
