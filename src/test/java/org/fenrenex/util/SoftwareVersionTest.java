/*
 * Checks that a version keeps its text and compares part by part as numbers, so 3 comes before 10.
 * A suffixed 1.2.3 ranks above plain 1.2.3, and a non-numeric part gives a ParseException.
 */
package org.fenrenex.util;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

public class SoftwareVersionTest {

	@Test
	public void parsesAndComparesNumerically() throws Exception {
		SoftwareVersion v = new SoftwareVersion("1.2.3_05-beta");
		assertEquals("1.2.3_05-beta", v.toString());
		assertEquals(-1, v.compareTo(new SoftwareVersion("1.2.10")));
		assertEquals(1, v.compareTo(new SoftwareVersion("1.2.3")));
		assertEquals(0, v.compareMajorMinor(new SoftwareVersion("1.2")));
	}

	@Test(expected = ParseException.class)
	public void rejectsMalformedVersion() throws Exception {
		new SoftwareVersion("1.x");
	}
}
