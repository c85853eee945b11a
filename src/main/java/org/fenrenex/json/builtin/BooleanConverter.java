package org.fenrenex.json.builtin;

import org.fenrenex.json.ValueConverter;

/**
 * False is the default: false fields are left out of the JSON.
 */
public class BooleanConverter implements ValueConverter {

	@Override
	public Object defaultValue() {
		return Boolean.FALSE;
	}

	@Override
	public Object parse(String value, Class<?> valueType) {
		return Boolean.valueOf(value);
	}

	@Override
	public String format(Object value) {
		return String.valueOf(value);
	}
}
