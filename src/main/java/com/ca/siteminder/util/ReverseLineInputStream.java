package com.ca.siteminder.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Gives a file's lines last first, each ending in a new line, so the end of a large file can be
 * read without reading the rest of it.
 */
public class ReverseLineInputStream extends InputStream {

	RandomAccessFile file;
	// start of the part of the file not yet handed out
	long lineStart;
	byte[] line = new byte[0];
	int linePos = 0;

	public ReverseLineInputStream(File file) throws FileNotFoundException {
		this.file = new RandomAccessFile(file, "r");
		try {
			lineStart = this.file.length();
			// a trailing new line ends the last line, it does not start an empty one
			if (lineStart > 0) {
				this.file.seek(lineStart - 1);
				if (this.file.read() == '\n') {
					lineStart--;
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// reads the line that ends at lineStart, with its new line
	boolean readPreviousLine() throws IOException {
		if (lineStart <= 0) {
			return false;
		}
		long pos = lineStart - 1;
		while (pos >= 0) {
			file.seek(pos);
			if (file.read() == '\n') {
				break;
			}
			pos--;
		}
		int len = (int) (lineStart - pos - 1);
		line = new byte[len + 1];
		file.seek(pos + 1);
		file.readFully(line, 0, len);
		line[len] = '\n';
		linePos = 0;
		lineStart = pos;
		return true;
	}

	@Override
	public int read() throws IOException {
		if (linePos >= line.length && !readPreviousLine()) {
			return -1;
		}
		return line[linePos++] & 0xff;
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
