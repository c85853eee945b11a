package org.fenrenex.json.builtin;

import org.fenrenex.card.Card;
import org.fenrenex.json.ValueConverter;

/**
 * Writes a card as its two-character name (Card.toString), read back by Card.parse.
 */
public class CardConverter implements ValueConverter {

	@Override
	public Object defaultValue() {
		return null;
	}

	@Override
	public Object parse(String value, Class<?> valueType) {
		return Card.parse(value);
	}

	@Override
	public String format(Object value) {
		return value.toString();
	}
}
