/*
 * Defines the call sequence that report generators use. A typical order is open, then the title
 * page and headers, chapters holding sections, then lines, tables and lists inside them, then
 * save. PdfReportWriter builds a PDF from this structure. TextReportWriter prints lines and
 * tab-separated cells and ignores most of the structure calls.
 */
package com.ca.siteminder.policytraceanalysis.rpt;

import com.ca.siteminder.policytraceanalysis.chart.SmChart;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;

import java.awt.Color;

public interface ReportWriter {
	
  /**
   * PdfReportWriter maps these sizes to Helvetica point sizes from 4 to 14.
   */
  public enum FontSize {FONT_ReallyTiny, FONT_Tiny, FONT_Small, FONT_Normal, FONT_NormalPlus, FONT_Large };

  public void setHeader(String line);

  public void setFooter(String line);
  
  public void open();
  
	public void  setPageSize(Rectangle rect);  
  
  public Font getFixedFont(int style, FontSize fontSize);

  public Font getFont(int style, FontSize fontSize);

  public void setTextFont(Font font);
  
  public void restoreTextFont();
  
	public void addTitlePage( String title, String para1, String para2 );

	public void addLine(String text);

	public void addLineWithBgColor( String text, Color bgColor);
	
	public void addLine(String text, Font font);

	public void addLine( String text, FontSize fontSize );

	public void addLineWithBgColor(String text, FontSize fontSize, Color bgColor );
	
  /**
   * A table is started, filled with header cells and then cells, and finished with saveTable;
   * saveRow ends a line in the text output.
   */
  public void addTable(int cols);
  
  public void addTable(float[] tableSize);
  
  public void addHeaderCell( String line );

  public void addCell( String line );

  /**
   * startCell and endCell enclose a cell whose contents come from the addLine calls made in
   * between.
   */
  public void startCell();
  
  public void endCell();

  public void saveRow( );
  
  public void saveTable();
  
  public void save();
  
  public void newPage();
  
  /**
   * In the PDF output a section can only be opened while a chapter is open.
   */
  public void startChapter(String name);
  
  public void endChapter();
  
  public void startSection(String name);
  
  public void endSection();
  
  public void startIndent();
  
  public void endIndent();

// **************** methods for creating lists ****************
  public void startList(boolean ordered);
  
  public void endList();
  
	public void addChart( String chartName, SmChart chart );
	

}
