/*
 * Checks JsonSerializer in two ways. The first is a round trip of a Model graph: inherited fields,
 * enums, enum sets (one empty), an enum-keyed map of card lists, a jagged array with a null,
 * nested models and a Blob marked BinarySerializable. The second is strict mode, which refuses to
 * read a class until allowClass admits it.
 */
package org.fenrenex.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.card.Card;
import org.junit.Test;

public class JsonSerializerTest {

	public enum Color { RED, GREEN, BLUE }

	@BinarySerializable
	public static class Blob implements Serializable {
		private static final long serialVersionUID = 1L;
		int[] cells;
	}

	public static class Base {
		protected List<Integer> numbers = new ArrayList<Integer>();
	}

	public static class Model extends Base {
		boolean flag;
		String name;
		Color color;
		EnumSet<Color> colors;
		EnumSet<Color> noColors;
		Map<Color, List<Card>> cards = new HashMap<Color, List<Card>>();
		Color[][] grid;
		List<Model> children = new ArrayList<Model>();
		Blob blob;
	}

	@Test
	public void roundTripsNestedModel() throws Exception {
		Model model = new Model();
		model.numbers.addAll(Arrays.asList(3, -7));
		model.color = Color.GREEN;
		model.colors = EnumSet.of(Color.RED, Color.BLUE);
		// An empty set has no element to show its enum type, but the copy must still equal it.
		model.noColors = EnumSet.noneOf(Color.class);
		model.cards.put(Color.RED, new ArrayList<Card>(Arrays.asList(Card.aceSpades, Card.blank)));
		// A null cell and an empty row must both survive.
		model.grid = new Color[][] { { Color.BLUE, null }, {} };
		Model child = new Model();
		child.flag = true;
		child.name = "child";
		model.children.add(child);
		model.blob = new Blob();
		model.blob.cells = new int[] { 1, 2 };

		JsonSerializer serializer = new JsonSerializer();
		// fromJson is given no type, so the JSON alone must carry the classes.
		Model copy = (Model) serializer.fromJson(serializer.toJson(model));

		assertEquals(model.numbers, copy.numbers);
		// name was never set, so null must stay null.
		assertNull(copy.name);
		assertEquals(Color.GREEN, copy.color);
		assertEquals(model.colors, copy.colors);
		assertEquals(model.noColors, copy.noColors);
		assertEquals(model.cards, copy.cards);
		assertArrayEquals(model.grid, copy.grid);
		assertEquals(1, copy.children.size());
		assertEquals(true, copy.children.get(0).flag);
		assertEquals("child", copy.children.get(0).name);
		assertArrayEquals(model.blob.cells, copy.blob.cells);
	}

	@Test
	public void strictReadingKeepsBinaryDataToTheAllowedClasses() throws Exception {
		Blob blob = new Blob();
		blob.cells = new int[] { 4, 5 };
		// Written by a non-strict serializer, so only the reading is strict.
		String json = new JsonSerializer().toJson(blob);
		JsonSerializer strict = new JsonSerializer();
		strict.setStrictDeserialization(true);
		try {
			strict.fromJson(json);
			fail("read a class outside the allowed ones");
		} catch (IOException e) {
			// Strict refusal comes as an IOException, not as a null result.
			assertTrue(e.getMessage(), e.getMessage().contains("outside package"));
		}
		strict.allowClass(Blob.class);
		assertArrayEquals(blob.cells, ((Blob) strict.fromJson(json)).cells);
	}
}
