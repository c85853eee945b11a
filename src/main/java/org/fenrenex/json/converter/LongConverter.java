package org.fenrenex.json.converter;

import org.fenrenex.json.ValueConverter;

public class LongConverter implements ValueConverter {

	/**
	 * Parses up to 16 hex digits without a prefix as the 64 bits of a long, so values above
	 * Long.MAX_VALUE come out negative.
	 */
	public static long parseHex(String value) {
		return Long.parseUnsignedLong(value, 16);
	}

	@Override
	public Object defaultValue() {
		return null;
	}

	@Override
	public Object parse(String value, Class<?> valueType) {
		return Long.valueOf(value);
	}

	@Override
	public String format(Object value) {
		return String.valueOf(value);
	}
}
