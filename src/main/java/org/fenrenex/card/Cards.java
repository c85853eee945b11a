/*
 * Holds cards in an ArrayList that can be filled from a whitespace-separated spec string and
 * printed back in the same form, with null entries standing for empty slots.
 */
package org.fenrenex.card;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * A list of cards.
 */
public class Cards extends ArrayList<Card> {

	public static String format(Collection<Card> cards) {
		StringBuilder s = new StringBuilder();
		int remaining = cards.size();
		for (Card card : cards) {
			if (card == null) {
				s.append("..");
			} else {
				s.append(card);
			}
			// Spaces go only between entries, so unknown, wildcard and blank give "?? ** --" with
			// no trailing space.
			if (remaining > 1) {
				s.append(' ');
				remaining--;
			}
		}

		return s.toString();
	}

	/**
	 * Serial id.
	 */
	private static final long serialVersionUID = 8658397037201736268L;

	public static final Cards EMPTY = new Cards();

	public Cards() {
	}

	public Cards(String cardNames) {
		StringTokenizer st = new StringTokenizer(cardNames);
		while (st.hasMoreTokens()) {
			add(Card.parse(st.nextToken()));
		}
	}

	@Override
	public String toString() {
		return format(this);
	}

}
