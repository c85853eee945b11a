/*
 * Static helpers on long values: adding an int, and zeroing the low 16 or 32 bits.
 */
package org.fenrenex.game;

public class Bits {
	public static long addInt(long a, int b) {
		return (((long)b) + a) << 0;
	}
	
	public static long clearLowWord(long a) {
		return a & 0xffffffffffff0000L;
	}
	
	public static long clearLow16(long a) {
		return a & 0xffffffffffff0000L;
	}
	
	public static long clearLow32(long a) {
		return a & 0xffffffff00000000L;
	}
}
