/*
 * Reads a reference trace log and guesses which column of each parsed line holds each known field,
 * then writes a map file describing that layout. parseRefFile pulls up to 4000 lines from
 * logReader. On each line it offers every column to the field detectors in a fixed order, and the
 * first column to match a field claims it. Unclaimed numeric columns are tracked across lines so
 * that Pid and Tid can be picked at the end. writeMapFile then emits the bracketed title header,
 * the source type, the precise-time flag, instructions and up to eight sample lines. It depends on
 * numFields, fieldTitles and someLines, so parsing must run first, as generateFromFile does.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class SmTraceLineFmtCreator {
	//--------------------------------------------
	// Attributes:
	//--------------------------------------------
	SmTraceLineFmt.LogSrcType logSrcType = null; 
	SmTraceLineFmt.LogSrcType getLogSrcType() { return logSrcType; }
	
	/**
	 * Set during parsing once a line's PreciseTime value makes SmTraceLine.findPreciseTimeFmtBug
	 * return true. It then stays true and is written into the map file header.
	 */
	boolean preciseTimeFmtBug = false;
	/**
	 * Supplies the parsed lines through readNextAsFmt; parseRefFile stops when it returns null.
	 */
	TraceLogReader_Abstract logReader;
	
	public boolean hasPreciseTimeFmtBug() { return preciseTimeFmtBug; }
	public void setPreciseTimeFmtBug( boolean preciseTimeFmtBug) {
		this.preciseTimeFmtBug = preciseTimeFmtBug;
		
	}
	
	SmTraceLineFmtCreator ( TraceLogReader_Abstract logReader, SmTraceLineFmt.LogSrcType logSrcType) {
		this.logReader = logReader;
		this.logSrcType = logSrcType;
	}

	//--------------------------------------------
	// Variables:
	//--------------------------------------------
	ArrayList<String> someLines = new ArrayList<String>();
	/**
	 * Stays -1 until the first processed line sets it to that line's column count. The header
	 * writes exactly this many titles.
	 */
	int numFields = -1;
	
	/**
	 * Maps a column index to its title. Titles are seeded as F0, F1 and so on from the first line,
	 * then overwritten by known field names as they are detected.
	 */
	HashMap<Integer,String> fieldTitles = new HashMap<Integer,String>();  // <Integer, String>
	/**
	 * Filled only by setTitle. isFieldFound consults it to keep a column out of Pid/Tid tracking.
	 */
	HashMap<Integer,String> foundTitles = new HashMap<Integer,String>();  // <Integer, String>
	boolean foundDateField = false;
	boolean foundTimeField = false;
	boolean foundPreciseTimeField = false;
	boolean foundExecutionTimeField = false;
	boolean foundMessageField = false;
	boolean foundPidField = false;
	boolean foundTidField = false;
	boolean foundSrcFileField = false;
	boolean foundFunctionField = false;
	boolean foundQueryField = false;
	boolean foundDataField = false;
	boolean foundTransactionIdField = false;
	


	/**
	 * True only when all six flags are set: Date, Time, PreciseTime, Message, Pid and Tid. The Pid
	 * and Tid flags are set only at the end of parseRefFile.
	 */
	boolean foundAllReqdFields() {
		
		if (! foundDateField) 
			return false;

		if (! foundTimeField) 
			return false;

		if (! foundPreciseTimeField) 
			return false;

		if (! foundMessageField) 
			return false;

		if (! foundPidField) 
			return false;

		if (! foundTidField) 
			return false;
		
		return true;
	}
	
	/**
	 * Cleared only after a line has been fully processed. A line that throws the format exception
	 * therefore leaves the next line to set numFields and the default titles.
	 */
	boolean firstLine = true;
	
	/**
	 * Number of reference lines copied into the map file as commented samples.
	 */
	static final int numRefLinesToKeep = 8;
	File mapFile;
	File refFile;
	
	//--------------------------------------------
	// Methods:
	//--------------------------------------------
	public void generateFromFile( File mapFile, File refFile) { 
		this.mapFile = mapFile;
		this.refFile = refFile;
		
		// Order matters: writeMapFile reads the state that parseRefFile fills.
		parseRefFile();
		
		writeMapFile();
	}
	
	public void writeMapFile () {
		try {
			// FileWriter overwrites any existing map file; an IOException is rethrown as a
			// RuntimeException.
			PrintWriter writer = new PrintWriter( new BufferedWriter ( new FileWriter( this.mapFile)));
			
			writeHeaderLine (writer) ;
			
			writeInstructions (writer) ;
			
			writeSampleLines (writer) ;
			
			writer.flush();
			writer.close();
			
		}catch (IOException e) {
			throw new RuntimeException( e);
		}
	}

	private void writeHeaderLine(PrintWriter writer) {
		
		// Write field header 
		//
		String line = "";
		
		// Example: with numFields 3 and titles Date, PreciseTime and F2, the line becomes
		// [Date][PreciseTime][F2].
		for ( int i=0; i < numFields;   i++) {
			String title = fieldTitles.get(  i);
			
			line += "[" + title + "]";
		}
		
		writer.println( SmTraceLineFmt.PROPName_Fmt + "=" + line);
		writer.println( SmTraceLineFmt.PROPName_SrcType + "=" + getLogSrcType());
		writer.println( SmTraceLineFmt.PROPName_PreciseTimeFmtBug + "=" + hasPreciseTimeFmtBug());
	}

	private void writeInstructions(PrintWriter writer) {
	
		writer.println();
		writer.println();
		writer.println ( "# The above header line was generated from file : " + refFile.getName());
		writer.println ( "# It does not need to be complete, but is likely to need some editing");
		writer.println ();
		writer.println( "# The Required fields are [Date][PreciseTime][Message][Pid][Tid] (if [PreciseTime] is not available then [Time] can be used");
		writer.println( "# Other fields [SrcFile] will help generate some graphs but are optional.");
		writer.println( "# Please review the values chosen, (note: often the [Pid] and [Tid] fields may need to be swapped");
		
		writer.println();
		writer.println( "# Below are some sample lines from the file used to generate this map file");
		writer.println();
	}

	private void writeSampleLines(PrintWriter writer) {
			
		// add  #'s to the refernce lines that will start with a #
		//
		for (String line : someLines) {
			writer.println( "#" + line);
		}
		
	}

	void setTitle( int fieldIdx, String value) {
		fieldTitles.put( fieldIdx, value);
		
		foundTitles.put( fieldIdx, value);
	}
	
	boolean isFieldFound( int fieldIdx ) {
		boolean found = foundTitles.get( fieldIdx) != null;
		
		return found;
	}
	
	//--------------------------------------------
	// PidTid Detection Logic 
	//

	// {2020/06/09 17:54:49.126    6177 00004ef0 Default Log - Tid 762:  Host name...

	class PidTidCheck {
		/**
		 * Index of the column this candidate tracks across lines.
		 */
		int fieldIdx = -1;

		int getFieldIdx() { return fieldIdx; }
		
		String prevValue = null;
		/**
		 * Becomes true at the first value that differs from the one before it and never resets;
		 * the first value alone never sets it. For example, 12, 12, 12 stays false, while 5, 7, 5
		 * turns true at 7.
		 */
		boolean changed = false;
		boolean isChanged() { return changed; }

		public PidTidCheck( int fieldIdx) {
			this.fieldIdx = fieldIdx;
		}
		
		void setNewValue( String newValue) { 
			if (prevValue != null  &&  ! prevValue.equals( newValue ) ) 
				changed = true;
			
	 		prevValue = newValue;
		 
		}
	}
	
	/**
	 * Pid is the first tracked column, in order of first appearance, whose value never changed.
	 * Returns -1 when every candidate changed or none was tracked.
	 */
	int findBestPidCandidate() {
		// look for the first one that has not changed
		for ( PidTidCheck check : pidTidCheckList) {
			if (! check.isChanged())
				return check.getFieldIdx();
		}
		return -1;
	}
	
	/**
	 * Tid is the first column whose value changed. If none changed, the second candidate is used,
	 * while Pid took the first, so the two picks never name the same column.
	 */
	int findBestTidCandidate() {
		// look for the first one that changed 
		for ( PidTidCheck check : pidTidCheckList) {
			if ( check.isChanged())
				return check.getFieldIdx();
		}
		
		// if that did not work: return second option or -1
		if ( pidTidCheckList.size() > 1)
			return pidTidCheckList.get(1). getFieldIdx();
		else
			return -1;
	}
	
	/**
	 * Holds the candidates in the order their columns first reached the numeric check, and that
	 * order decides the Pid and Tid picks. The lookup map finds a column's candidate by its index.
	 */
	ArrayList<PidTidCheck> pidTidCheckList = new ArrayList<PidTidCheck>();
	HashMap<Integer, PidTidCheck> pidTidCheckLookup = new HashMap<Integer, PidTidCheck>();
			
	PidTidCheck getPidTidCheck( int fieldIdx) {
		//
		// Find the PidTidCheck for the field if it exists
		// .. otherwise add one
		
		PidTidCheck chk = pidTidCheckLookup.get( fieldIdx);
		if ( chk == null) {
			chk = new PidTidCheck ( fieldIdx);
			pidTidCheckLookup.put( fieldIdx, chk);
			pidTidCheckList.add( chk);
		}
		
		return chk;
		
	}
	
	//--------------------------------------------
	// Parsing of the ref File Logic
	//
	public void parseRefFile() {
		
		BufferedReader in = null;
		
		try {
			in = new BufferedReader ( new InputStreamReader( new FileInputStream( refFile )));
			
			int lineCount = 0;
			// Limits how much of a large reference file is analysed.
			final int maxLinesToCheck = 4000;

			int preciseTimeFieldIdx = -1;
			
			
			while (true) {
				
				
				try {
					SmTraceLineFmt testFmt = logReader.readNextAsFmt( in);
					if (testFmt == null)
						break;
					
					// Analyze the line as a template

					if ( ++lineCount > maxLinesToCheck)
						break;

					// Keeps only the first eight lines that parsed, for the map file's sample
					// section.
					if (someLines.size() < numRefLinesToKeep) 
						someLines.add( testFmt.getMapDataLine());

					ArrayList<String> fields =  testFmt.getColumns();

					if (firstLine)
						numFields = fields.size();

					for ( int i = 0; i < fields.size() ; i++) {
						String fieldValue = fields.get(i);

						if (firstLine) {
							String title = "F" + Integer.toString(i);
							fieldTitles.put(i, title);
						}

						// Check : Is the field one of the key fields

						
						
						SmTraceLineField traceField = new SmTraceLineField( fieldValue );
						
						// A claimed flag stops later matches of the same field, and continue keeps
						// one column from claiming two fields in a line. A field may be found on a
						// later line, at any index.
						if ( !foundDateField && traceField.isDateField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.Date.toString());
							foundDateField = true;
							continue;
						}

						if ( ! foundTimeField && traceField.isTimeField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.Time.toString() );
							foundTimeField = true;
							continue;
						}

						if ( ! foundPreciseTimeField && traceField.isPreciseTimeField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.PreciseTime.toString() );
							
							preciseTimeFieldIdx = i;
							
							foundPreciseTimeField = true;
							continue;
						}
						
						if ( !foundExecutionTimeField && traceField.isExecutionTimeField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.ExecutionTime.toString() );
							foundExecutionTimeField = true;
							continue;
						}

						if ( !foundMessageField && traceField.isMessageField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.Message.toString() );
							
							foundMessageField = true;
							continue;
						}
						if ( !foundTransactionIdField && traceField.isTransactionIdField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.TransactionID.toString() );
							foundTransactionIdField = true;
							continue;
						}
						
						// Unclaimed numeric columns become Pid/Tid candidates. There is no
						// continue here, so the SrcFile, Function, Query and Data checks below
						// still run for the same column.
						if ( ! isFieldFound (i)    &&   traceField.isNumField() ) {
							PidTidCheck chk = getPidTidCheck( i);
							chk.setNewValue(  traceField.getValue());
						}

						if ( !foundSrcFileField && traceField.isSrcFileField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.SrcFile.toString() );
							foundSrcFileField = true;
							continue;
						}
						if ( !foundFunctionField && traceField.isFunctionField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.Function.toString() );
							foundFunctionField = true;
							continue;
						}
						if ( !foundQueryField && traceField.isQueryField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.Query.toString() );
							foundQueryField = true;
							continue;
						}
						if ( !foundDataField && traceField.isDataField() ) {
							fieldTitles.put(i, SmTraceLineFmt.KnownFields.Data.toString() );
							foundDataField = true;
							continue;
						}

						//  leave as F0, F1, etc
					}

					// Now check if PreciseTime needs a customized format
					
					if ( ! hasPreciseTimeFmtBug()  &&  foundPreciseTimeField  &&  preciseTimeFieldIdx < fields.size()) {
						
						// The index guard covers lines shorter than the one where PreciseTime was
						// found. Once the bug flag is set, this check is skipped for the remaining
						// lines.
						String preciseTime = fields.get( preciseTimeFieldIdx);
					    if ( SmTraceLine.findPreciseTimeFmtBug( preciseTime) )
							setPreciseTimeFmtBug( true);
					    						
					}

					firstLine = false;
					
				} catch ( SmTraceLine.SmTraceLineFormatException e) {
					continue;  // skip this line and look at the next one
				}
			}  // each line in file

			
			//  Check the pid/tid candiates and see
			//  if we can guess the pid and tid.
			
			int idx;
			
			// Pid and Tid titles are applied after all lines have been read. They replace any
			// title, such as SrcFile or F3, already given to those columns.
			idx = findBestPidCandidate();
			if ( idx != -1) {
				fieldTitles.put(idx, SmTraceLineFmt.KnownFields.Pid.toString());
				foundPidField = true;
			}
		
			idx = findBestTidCandidate();
			if ( idx != -1) {
				fieldTitles.put(idx, SmTraceLineFmt.KnownFields.Tid.toString());
				foundTidField = true; 
			}
			
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}finally {
			// Closes the reader whether parsing finished or threw.
			com.ca.siteminder.util.Utils.close( in);
		}
	}
}
