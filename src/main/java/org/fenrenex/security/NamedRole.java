/*
 * Role identified only by its name. Equality and hash code compare names, null names included, and
 * toString returns the name. Roles builds its standard roles from this class.
 */
package org.fenrenex.security;

public class NamedRole implements Role {
	private final String name;
	
	public NamedRole(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because classes are compared exactly, a subclass instance with the same name is never
		// equal to a NamedRole.
		if (getClass() != obj.getClass())
			return false;
		NamedRole other = (NamedRole) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
