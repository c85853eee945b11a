/*
 * Logs five INFO lines and one DEBUG line into a RingLogHandler that holds three lines. It checks
 * that only the last three INFO lines are kept and that they come out gzipped, one per line.
 */
package org.fenrenex.logging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import org.fenrenex.util.IoUtil;
import org.junit.Test;

public class RingLogHandlerTest {

	@Test
	public void keepsLastLinesAndGzipsThem() throws Exception {
		RingLogHandler ring = new RingLogHandler(3, new LogFormatter() {
			@Override
			public String format(Logger logger, LogLevel level, String message, Throwable e) {
				return level + " " + message;
			}
		});
		Logger log = new Logger("test").setHandler(ring);
		log.setLevel(LogLevel.INFO);
		for (int i = 1; i <= 5; i++) {
			log.info("line %d", i);
		}
		// DEBUG is below the logger's INFO level, so it never reaches the ring.
		log.log(LogLevel.DEBUG, "dropped");

		assertEquals(3, ring.size());
		String text = IoUtil.readAll(new GZIPInputStream(new ByteArrayInputStream(ring.toGzipBytes())));
		assertEquals("INFO line 3\nINFO line 4\nINFO line 5\n", text);
	}
}
