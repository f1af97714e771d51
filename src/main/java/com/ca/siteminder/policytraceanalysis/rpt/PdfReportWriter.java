/*
 * Writes a report into an iText PDF Document in the order of the ReportWriter calls. The writer
 * keeps the currently open chapter, section, table, cell, list and indented paragraph in fields.
 * addPara sends each paragraph to the innermost open container. open must be called before content
 * is added, and a section needs an open chapter. A chapter reaches the document only at
 * endChapter, and save closes the document. addChart also writes each chart as a numbered PNG file
 * into the image directory.
 */
package com.ca.siteminder.policytraceanalysis.rpt;

import com.ca.siteminder.policytraceanalysis.chart.SmChart;
import com.lowagie.text.Anchor;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class PdfReportWriter implements ReportWriter  {

  /**
   * Holds null until startChapter runs and is set back to null after endChapter adds it to the
   * document.
   */
  Chapter chapter = null;
  Section section = null;

  /**
   * While this is non-null, paragraphs that are not inside a list go into this cell instead of the
   * section.
   */
  PdfPCell cell = null;
  
  PdfWriter writer = null;
  Document document = null;  // the PDF document the report is written into
  File rptFile = null;
  /**
   * Stays null with the second constructor; new File(null, name) then resolves chart images
   * against the working directory.
   */
  File rptImageDir = null;
  
  /**
   * Pre-incremented in startChapter, so the first chapter is numbered 1.
   */
  int numChapters = 0;
  static float sectionIndent = 20;  // the amount of space to indent the section relative to the beginning of the chapter
  static float textIndent = 20;  // the amount of space to indent the paragraph relative to the top of section
  Paragraph indentPara = null;
  /**
   * Static and public, so setTextFont changes the current font for every instance in the process.
   */
  public static Font textFont = FontFactory.getFont(FontFactory.HELVETICA,8);  // default font size      
  public static Font tinyFont = FontFactory.getFont(FontFactory.HELVETICA,6);
  public static Font smallFont = FontFactory.getFont(FontFactory.HELVETICA,8);
  public static Font normalFont = FontFactory.getFont(FontFactory.HELVETICA,10);
  public static Font normalPlusFont = FontFactory.getFont(FontFactory.HELVETICA,12);
  public static Font largeFont = FontFactory.getFont(FontFactory.HELVETICA,14);
  public static Font hugeFont = FontFactory.getFont(FontFactory.HELVETICA,18);
  
  /**
   * Index 0 is the top of the stack.
   */
  ArrayList<Font> fontList = new ArrayList<Font>(); // stack of previous text fonts, restored by restoreTextFont
  PdfPTable table = null;
  List list = null;
  
  /**
   * Numbers the chart image files: image_1.png, image_2.png and so on.
   */
  int chartNum = 0;

  /**
   * Creates the report writer object.
   * @param rptFile - the file that the report is being generated to
   */
  public PdfReportWriter(File rptFile, File rptImageDir) {
    document = new Document();
    this.rptFile = rptFile;
    this.rptImageDir = rptImageDir;
    try {
      // Binds the writer to the document and the output file; any failure is rethrown unchecked.
      writer = PdfWriter.getInstance(document, new FileOutputStream(rptFile));
      // Strict image sequence keeps each image in the order it was added instead of letting iText
      // move it to a later page.
      writer.setStrictImageSequence(true);
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates a report writer where the pdf writer and document have already been created externally
   */
  public PdfReportWriter(PdfWriter writer, Document document) {
    // With this constructor, rptFile and rptImageDir stay null.
    this.writer = writer;
    writer.setStrictImageSequence(true);
    this.document = document;
  }
  
  private static void addEmptyLine(Paragraph paragraph, int number) {
    for (int i = 0; i < number; i++) {
      // Each single-space paragraph renders as one blank line.
      paragraph.add(new Paragraph(" "));
    }
  }
  
  @Override
	public void addTitlePage(String title, String para1, String para2) {
    try {
      Paragraph preface = new Paragraph();
      addEmptyLine(preface, 1);
      preface.add(new Paragraph(title, hugeFont));
      addEmptyLine(preface, 1);
      String line = "Report generated on: "+new Date();
      preface.add(new Paragraph(line, largeFont));
      addEmptyLine(preface, 1);
      // para1 is optional, but para2 is always added.
      if (para1 != null)
        preface.add(new Paragraph(para1,textFont));
      preface.add(new Paragraph(para2,textFont));
      document.add(preface);
    } catch(DocumentException e) {
      throw new RuntimeException(e);
    }
	}

  
  @Override
	public void setPageSize(Rectangle rect) {
   document.setPageSize(rect);
  }

  @Override
  public void setHeader(String line) {
  	// The false argument means the header carries no page number.
  	document.setHeader(new HeaderFooter(new Phrase(line, getFontWithSize(FontSize.FONT_Small)), false));
  	
  }

  @Override
  public void setFooter(String line) {
  	// The true argument appends the page number after the text, for example "Trace -  Page : 3".
  	HeaderFooter footer = new HeaderFooter(new Phrase(line +" -  Page : ", getFontWithSize(FontSize.FONT_Small)), true);
    footer.setAlignment(Element.ALIGN_RIGHT);
  	document.setFooter(footer);
  }
  
  
  
  @Override
  public void open() {
    document.open();
    document.addCreationDate();
  }

/**
 * Adds a Chapter to the report
 */
  @Override
  public void startChapter(String name) {
    Anchor anchor = new Anchor(name);
    anchor.setName(name);
    // The named anchor makes the chapter title a link target. Calling this again before endChapter
    // replaces the unfinished chapter.
    chapter = new Chapter( new Paragraph(anchor), ++numChapters );
  }
  
  @Override
  public void endChapter() {
    try {
      // Calling this without an open chapter passes null to the document.
      document.add(chapter);
      chapter = null;
    } catch(DocumentException e) {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public void startSection(String name) {
    // Needs an open chapter. The section is assigned before addLine, so the blank line lands
    // inside the new section.
    section = chapter.addSection( sectionIndent, new Paragraph(name));
    addLine(" ");  // to make title and data on a new line
  }
  
  @Override
  public void endSection() {
    section = null;
  }
  
  @Override
  public void startIndent() {
    // Paragraph(float) sets the line leading, so textIndent serves as both the leading and the
    // left indent.
    indentPara = new Paragraph(textIndent);
    indentPara.setIndentationLeft(textIndent);
  }
  
  @Override
  public void endIndent() {
    // Lines added while indenting are chunks in this one paragraph, so they run together unless
    // the text has its own line breaks.
    if (indentPara != null) 
      addPara( indentPara );
    indentPara = null;
  }
    
  @Override
  public void newPage() {
    // The page break goes to the innermost open container.
    if (section != null) 
      section.newPage();
    else if (chapter != null)
      chapter.newPage();
    else
      document.newPage();
  }  
  
 
	@Override
	public Font getFixedFont(int style, FontSize fontSize) {
		Font font = FontFactory.getFont(FontFactory.COURIER, getFontSize(fontSize), style);
		return font;
	}
   
  @Override
	public Font getFont(int style, FontSize fontSize) {
	  Font font = FontFactory.getFont(FontFactory.HELVETICA, getFontSize(fontSize), style);
	  return font;
  } 
  
  @Override
  public void setTextFont(Font font) {
    // Pushes the old font; restoreTextFont pops it, and does nothing when the stack is empty.
    fontList.add(0, textFont);
    textFont = font;
  }
  
  @Override
  public void restoreTextFont() {
    if (fontList.size() > 0) {
      Font font = fontList.remove(0);
      textFont = font;
    }
  }
  
  
  float getFontSize(FontSize fontSize) {
    // Null gives 8; for example, FONT_Large maps to 14 points.
    if (fontSize == null)
      return 8;
    switch (fontSize) {
      case FONT_ReallyTiny: return 4;
    	case FONT_Tiny: return 6;
      case FONT_Small: return 8;
      case FONT_Normal: return 10;
      case FONT_NormalPlus: return 12;
      case FONT_Large: return 14;
      default: return 8;
    }
  }
  
  Font getFontWithSize(FontSize fontSize) {
  	Font font;
  	// Returns the shared static fonts. FONT_ReallyTiny and null both fall back to the current
  	// textFont, for example 8-point Helvetica, not 4 points.
  	if (fontSize == null)
  		return textFont;
  	switch(fontSize) {
  		case FONT_Tiny: font = tinyFont; break;
  		case FONT_Small: font = smallFont; break;
  		case FONT_Normal: font = normalFont; break;
  		case FONT_NormalPlus: font = normalPlusFont; break;
  		case FONT_Large: font = largeFont; break;
    	default:
    		font = textFont;
  		}
  	return font;
  }

	@Override
  public void addLine(String text) {
    addLine(text, getFontWithSize(null));
  }
  
  @Override
  public void addLine(String text, FontSize fontSize) {
    Font font = getFontWithSize(fontSize);
    addLine(text, font);
  }

  @Override
  public void addLine(String text, Font font) {
    if (indentPara != null) {
    	Chunk chunk = new Chunk(text, font);
      indentPara.add(chunk);
    } else {
    	Paragraph para = new Paragraph(text, font);
      addPara ( para );
    }
  }
  
  public void addPara(Paragraph para) {
    try {
      // The checks run from the innermost container outward. For example, a line added inside an
      // open list in an open section becomes a list item, not a paragraph of the section.
      if (list != null)  // the paragraph is a ListItem
        list.add(new ListItem(para));
      else if (cell != null)
        cell.addElement( para );
      else if (section != null)
        section.add( para );
      else if (chapter != null)
        chapter.add( para );
      else 
        document.add( para );
    } catch(DocumentException e) {
      throw new RuntimeException(e);
    }
    
  }

  @Override
  public void addLineWithBgColor(String text, Color bgColor) {
  	addLineWithBgColor(text, null, bgColor);
  }

  @Override
  public void addLineWithBgColor(String text, FontSize fontSize,  Color bgColor ) {
      Font font = getFontWithSize(fontSize);
      // Without a colour, this is a plain line in the chosen font.
      if (bgColor == null) {
      	addLine(text, font);
      	return;
      }
      Chunk chunk = new Chunk(text, font);
      chunk.setBackground( bgColor );
      if (indentPara != null) {
        indentPara.add( chunk );
      } else {
      	Paragraph para = new Paragraph(chunk);
        addPara(para);
      } 
    }
  


  @Override
  public void addTable(int cols) {
    table = new PdfPTable(cols);
    // The first row is treated as the header and is repeated on each page the table spans.
    table.setHeaderRows(1);
  }
  
  @Override
	public void addTable(float[] tableSize) {
    // The array gives relative column widths, and its length sets the column count.
    table = new PdfPTable(tableSize);
    table.setHeaderRows(1);
  }
 
  @Override
  public void addHeaderCell( String line ) {
    // Header cells use the current textFont, centred.
    PdfPCell c1 = new PdfPCell(new Phrase(line, textFont));
    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
    table.addCell(c1);
  }
 
  @Override
  public void startCell() {
    // Until endCell, addLine and addPara put their paragraphs into this cell, unless a list is
    // open.
    cell = new PdfPCell();
  }

  @Override
  public void endCell() {
    table.addCell(cell);
    cell = null;
  }
  
  
  @Override
  public void addCell( String line ) {
    // PdfPTable starts a new row by itself after every cols cells, so rows follow from the cell
    // count alone.
    table.addCell(  new Phrase(line, textFont));
  }
  
  @Override
  public void saveRow( ) {
    
  }  
  
  @Override
  public void saveTable() {
    // Needs an open section; a table built outside a section is not accepted here.
    section.add(table);
    table = null;
  }
  
  @Override
  public void save() {
    document.close();
  }

// **************** methods for creating lists ****************
  
  @Override
	public void startList(boolean ordered) {
    // An ordered list is numbered; otherwise it is bulleted.
    list = new List(ordered);
  }
  
  @Override
	public void endList() {
    try {
      // A finished list goes to the innermost section, chapter or document, and never into a cell.
      if (section != null)
        section.add(list);
      else if (chapter != null)
        chapter.add(list);
      else 
        document.add(list);
      list = null;
    } catch(DocumentException e) {
      throw new RuntimeException(e);
    } 
  }
  

  @Override
	public void addChart(String chartName, SmChart chart) {
  	// Needs an open section. The title has its named variables substituted first.
  	String title = chart.subNamedVariables( chart.getTitle() );
      
    section.add(new Paragraph("Chart : "+title));
    chart.appendChartToPDF( writer, section );  // adds the chart to the PDF stream
    // next, write the chart to an image file 
    chartNum++;
    String fileName = "image_"+Integer.toString(chartNum)+".png";
    File  imageFile = new File(rptImageDir, fileName);
    // A file left from an earlier run is removed before the chart is written. For example, the
    // third chart overwrites image_3.png in the image directory.
    if (imageFile.exists())
      imageFile.delete();
    chart.writeChartToFile( imageFile );
  }
	

}
