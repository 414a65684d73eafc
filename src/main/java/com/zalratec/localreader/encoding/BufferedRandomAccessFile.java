/*
 * Serves byte and line reads from a 64 KiB window over a RandomAccessFile. The inherited file
 * pointer stays at the window start, and bufferPos counts the bytes consumed within the window, so
 * the logical position is their sum. A seek that lands inside the window only moves bufferPos.
 */
package com.zalratec.localreader.encoding;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile {
	private int bufferSize = 65536;
	private int bufferPos = 0;
	private byte[] buffer = new byte[65536];
	/**
	 * Number of valid bytes in buffer, or -1 after a refill hit end of file.
	 */
	private int bufferLength = 0;
	private StringBuilder lineBuilder = new StringBuilder("0");

	public BufferedRandomAccessFile(File file, String mode)
			throws FileNotFoundException {
		super(file, mode);
	}

	private int fillBuffer() throws IOException {
		// The position is captured first and restored after the read, so the underlying pointer
		// again marks the window start.
		long fp = super.getFilePointer() + bufferPos;
		super.seek(fp);
		int i = super.read(buffer);
		super.seek(fp);
		bufferPos = 0;
		return i;
	}

	@Override
	public long getFilePointer() throws IOException {
		return super.getFilePointer() + bufferPos;
	}

	@Override
	public int read() throws IOException {
		int value = -1;
		if (bufferPos >= bufferLength) {
			bufferLength = fillBuffer();
			if (bufferLength == -1)
				return value;
		}
		bufferPos += 1;
		value = buffer[(bufferPos - 1)] & 0xFF;
		return value;
	}

	// Reads one line byte by byte; returns null only at end of file with nothing read
	public String readRawLine() throws IOException {
		boolean isEnd = false;

		lineBuilder.delete(0, lineBuilder.length());
		int value = -1;
		while (!isEnd) {
			value = read();
			switch (value) {
			case -1:
			case '\n':
				isEnd = true;
				break;
			case '\r':
				long pos = getFilePointer();
				// For a lone '\r' the peeked byte is given back by seeking, and this also holds at
				// end of file.
				if (read() != '\n') {
					seek(pos);
				}
				isEnd = true;
				break;
			default:
				lineBuilder.append((char) value);
			}
		}
		return value == -1 && lineBuilder.length() == 0 ? null : lineBuilder.toString();
	}

	@Override
	public void seek(long position) throws IOException {
		if ((bufferLength == -1)
				|| (position >= super.getFilePointer() + bufferLength)
				|| (position <= super.getFilePointer())) {
			// Zeroed first, since fillBuffer adds bufferPos to the underlying pointer to decide
			// where to read.
			bufferPos = 0;
			super.seek(position);
			bufferLength = fillBuffer();
		} else {
			Long improveSeek = position - super.getFilePointer();
			if (improveSeek >= 2147483647L) {
				throw new IOException("something wrong w/ seek");
			}
			bufferPos = improveSeek.intValue();
		}
	}
}
