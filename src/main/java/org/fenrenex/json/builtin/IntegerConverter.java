/*
 * Converts an Integer to and from decimal text; parse throws NumberFormatException for text
 * outside the int range, such as "2147483648".
 */
package org.fenrenex.json.builtin;

import org.fenrenex.json.ValueConverter;

public class IntegerConverter implements ValueConverter {

	@Override
	public Object defaultValue() {
		return null;
	}

	@Override
	public Object parse(String value, Class<?> valueType) {
		return Integer.valueOf(value);
	}

	@Override
	public String format(Object value) {
		return String.valueOf(value);
	}
}
