package org.fenrenex.card;

/**
 * The face value of a card, from two up to ace.
 */
public enum Face {
	TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"),
	TEN("T"), JACK("J"), QUEEN("Q"), KING("K"), ACE("A");

	private final String code;

	private Face(String code) {
		this.code = code;
	}

	/**
	 * Reads the one-character code that toString writes.
	 */
	public static Face parse(String code) {
		for (Face face : values()) {
			if (face.code.equals(code)) {
				return face;
			}
		}
		throw new RuntimeException("illegal face: " + code);
	}

	@Override
	public String toString() {
		return code;
	}
}
