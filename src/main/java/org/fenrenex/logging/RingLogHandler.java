/*
 * Keeps the most recent formatted log lines in a fixed ring and overwrites the oldest once it is
 * full. The lines can be read back oldest first, joined as text, or as gzip-compressed bytes.
 */
package org.fenrenex.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.GZIPOutputStream;

public class RingLogHandler implements LogHandler {

	private final String[] lines;
	private final LogFormatter formatter;
	private int writeIndex;
	private int readIndex;
	
	public RingLogHandler(int size, LogFormatter formatter) {
		// One slot stays empty so that equal indexes mean empty; a size of 2 gives 3 slots and
		// holds at most 2 lines.
		this.lines = new String[size+1];
		this.formatter = formatter;
		this.writeIndex = 0;
		this.readIndex = 0;
	}

	@Override
	public void log(Logger logger, LogLevel level, String s, Throwable tr) {
		lines[writeIndex] = formatter.format(logger, level, s, tr);
		writeIndex = (writeIndex + 1) % lines.length;
		// When writing catches up with the read index, the oldest line is dropped. With 3 slots,
		// the third log writes slot 2, wraps the write index to 0 and moves the read index to 1.
		if (writeIndex == readIndex) {
			readIndex = (writeIndex + 1) % lines.length;
		}
	}
	
	public int size() {
		return (writeIndex - readIndex + lines.length) % lines.length;
	}

	public String lineAt(int index) {
		// Index 0 is the oldest line kept.
		return lines[(readIndex + index) % lines.length];
	}
	
	public byte[] toGzipBytes() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream zos;
		try {
			zos = new GZIPOutputStream(os);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		PrintStream ps = new PrintStream(zos);
		final int size = size();
		for (int ii = 0; ii < size; ii++) {
			ps.println(lineAt(ii));
		}
		// Closing the stream finishes the gzip data before the bytes are taken.
		ps.close();
		return os.toByteArray();
	}
	
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		final int size = size();
		for (int ii = 0; ii < size; ii++) {
			b.append(lineAt(ii)).append('\n');
		}
		return b.toString();
	}
}
