package org.fenrenex.json.builtin;

import org.fenrenex.json.ValueConverter;

/**
 * Writes an enum constant as its name. The value type may be the class of a constant with a
 * body, whose superclass is the enum.
 */
public class EnumConverter implements ValueConverter {

	@Override
	public Object defaultValue() {
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object parse(String value, Class<?> valueType) {
		Class enumClass = valueType.isEnum() ? valueType : valueType.getSuperclass();
		return Enum.valueOf(enumClass, value);
	}

	@Override
	public String format(Object value) {
		return ((Enum<?>) value).name();
	}
}
