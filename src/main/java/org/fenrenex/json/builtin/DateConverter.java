/*
 * Converts a Date to and from the decimal count of milliseconds since the epoch that getTime
 * returns.
 */
package org.fenrenex.json.builtin;

import java.util.Date;

import org.fenrenex.json.ValueConverter;

/**
 * Writes a date as its milliseconds since the epoch.
 */
public class DateConverter implements ValueConverter {

	@Override
	public Object defaultValue() {
		return null;
	}

	@Override
	public Object parse(String value, Class<?> valueType) {
		// For example "0" parses to the epoch itself; non-numeric text throws
		// NumberFormatException.
		return new Date(Long.parseLong(value));
	}

	@Override
	public String format(Object value) {
		return String.valueOf(((Date) value).getTime());
	}
}
