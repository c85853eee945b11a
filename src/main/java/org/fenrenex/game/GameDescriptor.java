/*
 * Fixed record of a game's name, Java package, version, numeric id and variant set. toString shows
 * all of these except the name.
 */
package org.fenrenex.game;

import java.util.Set;

import org.fenrenex.util.SoftwareVersion;

/**
 * Describes a game: name, package, version, id and variants.
 */
public class GameDescriptor {

	private final String name;

	private final String javaPackage;
	
	private final SoftwareVersion version;

	private final long id;

	private final Set<GameId> variants;

	public GameDescriptor(String name, String gameClass,
			SoftwareVersion version, long id, Set<GameId> variants) {
		super();
		this.name = name;
		// The gameClass argument is stored as the package; BaseDefinition passes a package name
		// here.
		this.javaPackage = gameClass;
		this.version = version;
		this.id = id;
		this.variants = variants;
	}

	public String getName() {
		return name;
	}

	public Set<GameId> getVariants() {
		return variants;
	}

	public long getId() {
		return id;
	}

	public String getJavaPackage() {
		return javaPackage;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("GameDescriptor[");
		result.append("javapkg=").append(javaPackage);
		result.append(",version=").append(version);
		result.append(",id=").append(id);
		result.append(",variants=");
		// The first flag puts ';' only between variants, so two variants print as A;B, and an
		// empty set prints nothing after "variants=".
		boolean first = true;
		for (GameId variant : variants) {
			if (first) {
				first = false;
			}
			else {
				result.append(";");
			}
			result.append(variant);
		}
		result.append("]");
		return result.toString();
	}
}
