package org.fenrenex.android.report;

/**
 * A screenshot compressed as PNG.
 */
public class ScreenshotData
{
	private final byte[] bytes;

	public ScreenshotData(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte[] getBytes()
	{
		return bytes;
	}
}
