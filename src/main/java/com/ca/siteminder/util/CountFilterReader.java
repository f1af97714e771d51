/*
 * Wraps another reader and adds up the characters that pass through its read and skip calls, so
 * getCount gives how far the stream has got.
 */
package com.ca.siteminder.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Counts the characters read through it, so a reader's progress can be shown.
 */
public class CountFilterReader extends FilterReader {

	long count = 0;

	public CountFilterReader(Reader in) {
		super(in);
	}

	public long getCount() {
		return count;
	}

	@Override
	public int read() throws IOException {
		int c = super.read();
		// The end-of-stream value -1 is not a character, so it is not counted.
		if (c != -1) {
			count++;
		}
		return c;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int n = super.read(cbuf, off, len);
		// A -1 at the end of the stream, or 0 for a zero-length request, leaves the count as it
		// is.
		if (n > 0) {
			count += n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		// Skipped characters count as well, so the total follows the position in the stream and
		// not only the data handed back.
		count += skipped;
		return skipped;
	}
}
