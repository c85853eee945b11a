/*
 * Pairs a name with a count, with equality and a matching hash over both fields and a name-count
 * text form.
 */
package org.fenrenex.card;

/**
 * a name and count pair
 * 
 */
public class NamedCount {
	private String name;
	private int count;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + count;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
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
		NamedCount other = (NamedCount) obj;
		if (count != other.count) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Concatenation prints a null name as "null", giving for example "null-0".
		return name + "-" + count;
	}
}
