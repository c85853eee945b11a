/*
 * Describes the size of a grid whose edges wrap around, and converts between (x, y) coordinates
 * and row-major sector indices. Equality and hashing use only the width and height.
 */
package org.fenrenex.games.empire.world;

import java.io.Serializable;

/**
 * Dimensions of the wrapping world grid.
 */
public class WorldInfo implements Serializable {

	private static final long serialVersionUID = 3861181589781437228L;

	private int width;

	private int height;

	public WorldInfo(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public WorldInfo() {
	}

	public int indexOf(int x, int y) {
		// Adding twice the dimension before taking the remainder lets coordinates as low as minus
		// twice the size wrap. For example, with width 10 and height 8, the point (-1, 3) gives
		// row (3+16)%8=3 and column (-1+20)%10=9, so the index is 3*10+9=39.
		return (y + 2 * height) % height * width + (x + 2 * width) % width;
	}

	public int columnOf(int index) {
		return index % width;
	}

	public int rowOf(int index) {
		return index / width;
	}

	/**
	 * Compute x coordinate wrapping it when it exceeds range 0..width
	 */
	public int wrapX(int x, int dx) {
		// The second remainder fixes Java's negative remainder. For example, with width 10, x=0
		// and dx=-3 give (-3+10)%10=7.
		return ((x + dx) % width + width) % width;
	}

	/**
	 * Compute y coordinate wrapping it when it exceeds range 0..height
	 */
	public int wrapY(int y, int dy) {
		return ((y + dy) % height + height) % height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getSize() {
		return width * height;
	}

	@Override
	public String toString() {
		return "WorldInfo[width=" + width + ",height=" + height + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + height;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WorldInfo other = (WorldInfo) obj;
		if (height != other.height)
			return false;
		if (width != other.width)
			return false;
		return true;
	}

	/**
	 * Half of the larger dimension, rounded down.
	 */
	public int getRadius() {
		return Math.max(width / 2, height / 2);
	}

}
