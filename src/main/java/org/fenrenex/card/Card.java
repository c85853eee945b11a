/*
 * Models one card as either a face-and-suit pair or one of three special kinds (unknown, wildcard,
 * blank), told apart by an integer code that is zero for ordinary cards. One shared instance is
 * built for each of the 52 face-and-suit cards and for each special kind. For ordinary cards, of
 * and parse look up those shared instances in a table indexed by suit and face ordinals. Equality
 * compares face, suit and code, so separately built instances of the same card still compare
 * equal.
 */
package org.fenrenex.card;

import java.io.Serializable;

import org.fenrenex.annotation2.Localized;
import org.fenrenex.annotation2.ParamAnnotation;

/**
 * This class represents a playing card, or one of the special unknown,
 * wildcard and blank cards.
 * 
 */
public final class Card implements Serializable {

	/**
	 * This interface provides all translations for card properties (faces,
	 * suits. etc).
	 * 
	 */
	public interface Trans extends Localized {

		String cardName(@ParamAnnotation String suit,
				@ParamAnnotation String face);

		String faceName(Face value);

		String faceShort(Face value);

		String specialName(Card special);

		String suitName(Suit value);

		String suitShort(Suit value);
	}

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = -8289133214158448961L;

	/**
	 * Face value used to uniquely identify this card.
	 */
	private Face face;

	/**
	 * Suit useds to uniquely identify this card.
	 */
	private Suit suit;

	/**
	 * Zero for a face-and-suit card, otherwise one of the SPECIAL_ codes below; the two value
	 * constructors keep face and suit null exactly when this is nonzero.
	 */
	private int special;

	private static final int SPECIAL_UNKNOWN = 1;

	private static final int SPECIAL_WILDCARD = 2;

	private static final int SPECIAL_BLANK = 3;

	/**
	 * Built by the same factory callers can use, so unknown() returns a new object that equals
	 * this one but is a different reference.
	 */
	public static final Card unknown = unknown();
	
	/**
	 * Each call allocates a new card; equals still matches it with the wildcard constant because
	 * both carry code 2 and a null face and suit.
	 */
	public static Card wildcard() {
		return new Card(SPECIAL_WILDCARD);
	}

	public static Card unknown() {
		return new Card(SPECIAL_UNKNOWN);
	}
	
	public static Card blank() {
		return new Card(SPECIAL_BLANK);
	}

	/**
	 * Constructor for a special card.
	 * 
	 * @param special
	 *            The special type.
	 */
	private Card(int special) {
		// Zero is the code of a face-and-suit card, so allowing it here would yield a card with no
		// face, no suit and no special kind.
		if (special == 0) {
			throw new RuntimeException();
		}
		face = null;
		suit = null;
		this.special = special;
	}

	public static final Card blank = blank();
	
	/**
	 * Same reference as blank, so blankAlias == blank holds.
	 */
	public static final Card blankAlias = blank;

	/**
	 * A wildcard card.
	 */
	public static final Card wildcard = wildcard();

	public static final Card twoSpades = new Card(Face.TWO, Suit.SPADES);
	public static final Card threeSpades = new Card(Face.THREE, Suit.SPADES);
	public static final Card fourSpades = new Card(Face.FOUR, Suit.SPADES);
	public static final Card fiveSpades = new Card(Face.FIVE, Suit.SPADES);
	public static final Card sixSpades = new Card(Face.SIX, Suit.SPADES);
	public static final Card sevenSpades = new Card(Face.SEVEN, Suit.SPADES);
	public static final Card eightSpades = new Card(Face.EIGHT, Suit.SPADES);
	public static final Card nineSpades = new Card(Face.NINE, Suit.SPADES);
	public static final Card tenSpades = new Card(Face.TEN, Suit.SPADES);
	public static final Card jackSpades = new Card(Face.JACK, Suit.SPADES);
	public static final Card queenSpades = new Card(Face.QUEEN, Suit.SPADES);
	public static final Card kingSpades = new Card(Face.KING, Suit.SPADES);
	public static final Card aceSpades = new Card(Face.ACE, Suit.SPADES);

	public static final Card twoHearts = new Card(Face.TWO, Suit.HEARTS);
	public static final Card threeHearts = new Card(Face.THREE, Suit.HEARTS);
	public static final Card fourHearts = new Card(Face.FOUR, Suit.HEARTS);
	public static final Card fiveHearts = new Card(Face.FIVE, Suit.HEARTS);
	public static final Card sixHearts = new Card(Face.SIX, Suit.HEARTS);
	public static final Card sevenHearts = new Card(Face.SEVEN, Suit.HEARTS);
	public static final Card eightHearts = new Card(Face.EIGHT, Suit.HEARTS);
	public static final Card nineHearts = new Card(Face.NINE, Suit.HEARTS);
	public static final Card tenHearts = new Card(Face.TEN, Suit.HEARTS);
	public static final Card jackHearts = new Card(Face.JACK, Suit.HEARTS);
	public static final Card queenHearts = new Card(Face.QUEEN, Suit.HEARTS);
	public static final Card kingHearts = new Card(Face.KING, Suit.HEARTS);
	public static final Card aceHearts = new Card(Face.ACE, Suit.HEARTS);

	public static final Card twoClubs = new Card(Face.TWO, Suit.CLUBS);
	public static final Card threeClubs = new Card(Face.THREE, Suit.CLUBS);
	public static final Card fourClubs = new Card(Face.FOUR, Suit.CLUBS);
	public static final Card fiveClubs = new Card(Face.FIVE, Suit.CLUBS);
	public static final Card sixClubs = new Card(Face.SIX, Suit.CLUBS);
	public static final Card sevenClubs = new Card(Face.SEVEN, Suit.CLUBS);
	public static final Card eightClubs = new Card(Face.EIGHT, Suit.CLUBS);
	public static final Card nineClubs = new Card(Face.NINE, Suit.CLUBS);
	public static final Card tenClubs = new Card(Face.TEN, Suit.CLUBS);
	public static final Card jackClubs = new Card(Face.JACK, Suit.CLUBS);
	public static final Card queenClubs = new Card(Face.QUEEN, Suit.CLUBS);
	public static final Card kingClubs = new Card(Face.KING, Suit.CLUBS);
	public static final Card aceClubs = new Card(Face.ACE, Suit.CLUBS);

	public static final Card twoDiamonds = new Card(Face.TWO, Suit.DIAMONDS);
	public static final Card threeDiamonds = new Card(Face.THREE,
			Suit.DIAMONDS);
	public static final Card fourDiamonds = new Card(Face.FOUR, Suit.DIAMONDS);
	public static final Card fiveDiamonds = new Card(Face.FIVE, Suit.DIAMONDS);
	public static final Card sixDiamonds = new Card(Face.SIX, Suit.DIAMONDS);
	public static final Card sevenDiamonds = new Card(Face.SEVEN,
			Suit.DIAMONDS);
	public static final Card eightDiamonds = new Card(Face.EIGHT,
			Suit.DIAMONDS);
	public static final Card nineDiamonds = new Card(Face.NINE, Suit.DIAMONDS);
	public static final Card tenDiamonds = new Card(Face.TEN, Suit.DIAMONDS);
	public static final Card jackDiamonds = new Card(Face.JACK, Suit.DIAMONDS);
	public static final Card queenDiamonds = new Card(Face.QUEEN,
			Suit.DIAMONDS);
	public static final Card kingDiamonds = new Card(Face.KING, Suit.DIAMONDS);
	public static final Card aceDiamonds = new Card(Face.ACE, Suit.DIAMONDS);

	/**
	 * Rows run spades, hearts, clubs, diamonds, and each row runs two through ace; of and parse
	 * index this as [suit.ordinal()][face.ordinal()], so they are right only while Suit and Face
	 * declare their constants in these orders. Static fields initialize in textual order, so this
	 * table must stay below the card constants or it would be filled with nulls.
	 */
	public static final Card cardsBySuitFace[][] = {
			{ twoSpades, threeSpades, fourSpades, fiveSpades, sixSpades,
					sevenSpades, eightSpades, nineSpades, tenSpades, jackSpades,
					queenSpades, kingSpades, aceSpades },
			{ twoHearts, threeHearts, fourHearts, fiveHearts, sixHearts,
					sevenHearts, eightHearts, nineHearts, tenHearts,
					jackHearts, queenHearts, kingHearts, aceHearts },
			{ twoClubs, threeClubs, fourClubs, fiveClubs, sixClubs,
					sevenClubs, eightClubs, nineClubs, tenClubs, jackClubs,
					queenClubs, kingClubs, aceClubs },
			{ twoDiamonds, threeDiamonds, fourDiamonds, fiveDiamonds,
					sixDiamonds, sevenDiamonds, eightDiamonds, nineDiamonds,
					tenDiamonds, jackDiamonds, queenDiamonds, kingDiamonds,
					aceDiamonds }, };

	/**
	 * With HEARTS at ordinal 1 and ACE at ordinal 12, of(Face.ACE, Suit.HEARTS) reads row 1,
	 * column 12 and returns aceHearts; a null face or suit throws NullPointerException from
	 * ordinal().
	 */
	public static Card of(Face face, Suit suit) {
		return cardsBySuitFace[suit.ordinal()][face.ordinal()];
	}

	public static Card parse(String name) {
		if (name.length() < 1 || name.length() > 2) {
			throw new RuntimeException("illegal card spec: " + name);
		}
		// Only the first character is checked, so "?" and the "??" that toString writes both give
		// unknown; the same holds for "*" and "-".
		if (name.charAt(0) == '?') {
			return unknown;
		}
		if (name.charAt(0) == '*') {
			return wildcard;
		}
		if (name.charAt(0) == '-') {
			// Unlike the other markers, this returns a new blank, which equals blank but is a
			// different reference.
			return blank();
		}
		// A dot yields null, matching the ".." that Cards.format writes for null entries.
		if (name.charAt(0) == '.') {
			return null;
		}
		// An ordinary card needs exactly one face character and one suit character, so a lone "K"
		// fails here.
		if (name.length() != 2) {
			throw new RuntimeException("illegal card spec: " + name);
		}

		Face face = Face.parse(name.substring(0, 1));
		Suit suit = Suit.parse(name.substring(1));
		return cardsBySuitFace[suit.ordinal()][face.ordinal()];
	}

	/**
	 * Default constructor.
	 */
	public Card() {
	}

	/**
	 * Constructor.
	 * 
	 * @param face
	 *            Face value.
	 * @param suit
	 *            Suit.
	 */
	public Card(Face face, Suit suit) {
		// A face and suit card needs both of the two; a null face or a null suit is rejected.
		if (face == null || suit == null) {
			throw new RuntimeException();
		}
		this.face = face;
		this.suit = suit;
		this.special = 0;
	}

	@Override
	public String toString() {
		switch (special) {
		case 0:
			return face.toString() + suit.toString();
		case SPECIAL_UNKNOWN:
			return "??";
		case SPECIAL_WILDCARD:
			return "**";
		case SPECIAL_BLANK:
			return "--";
		default:
			// Any other nonzero code has no text form and is reported by its number.
			throw new RuntimeException(String.valueOf(special));
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields count as zero, so a special card hashes to 29791 + 31 * code; for unknown
		// (code 1) that is 29822, the same for every instance, in line with equals.
		result = result * prime + ((face == null) ? 0 : face.hashCode());
		result = result * prime + special;
		result = result * prime + ((suit == null) ? 0 : suit.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Card other = (Card) obj;
		if (face == null) {
			if (other.face != null) {
				return false;
			}
		} else if (!face.equals(other.face)) {
			return false;
		}
		// Tells the special kinds apart, since they all share a null face and suit.
		if (special != other.special) {
			return false;
		}
		if (suit == null) {
			if (other.suit != null) {
				return false;
			}
		} else if (!suit.equals(other.suit)) {
			return false;
		}
		return true;
	}

}
