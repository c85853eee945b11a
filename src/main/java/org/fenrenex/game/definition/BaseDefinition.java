/*
 * Shared game definition built from an enum of variants. The constructor needs at least one
 * variant and uses the given default or else the first variant. It derives the game id from the
 * default's id and copies the variants into an EnumSet of the default's enum class. getDescriptor
 * takes the package from that enum class. createOptions picks between a fixed single variant and a
 * choice among variants, depending on the options class and the variant count.
 */
package org.fenrenex.game.definition;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.fenrenex.game.Bits;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameId;
import org.fenrenex.game.option.ChoiceVariantSpec;
import org.fenrenex.game.option.SingleVariantOptions;
import org.fenrenex.game.option.SingleVariantSpec;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.game.option.VariantSpec;
import org.fenrenex.util.SoftwareVersion;

public abstract class BaseDefinition<E extends Enum<E>> implements GameDefinition {
	private final String name;
	private final SoftwareVersion version;
	private final long id;
	@SuppressWarnings("unchecked")
	private final Class<? extends VariantOptions> optionsClass;
	private final GameId defaultVariant;
	
	@SuppressWarnings("unchecked")
	private final Class<E> variantClass;
	
	private final EnumSet<E> variants;

	@SuppressWarnings("unchecked")
	public BaseDefinition(String name, SoftwareVersion version,
			@SuppressWarnings("unchecked") Class<? extends VariantOptions> optionsClass,
			GameId defaultVariant, E... variants) {
		if (variants.length == 0) {
			throw new RuntimeException("missing variants");
		}
		this.name = name;
		this.version = version;
		// The first variant is cast to GameId, so the variant enum must implement GameId or this
		// cast fails.
		this.defaultVariant = defaultVariant != null ? defaultVariant : (GameId) variants[0];
		// Only the high 32 bits are kept: a default id of 0x0000000500000003 gives a game id of
		// 0x0000000500000000.
		this.id = Bits.clearLow32(this.defaultVariant.getId());
		this.optionsClass = optionsClass;
		this.variantClass = (Class<E>) this.defaultVariant.getClass();
		// EnumSet drops duplicates and iterates in declaration order, so the first element later
		// read may differ from variants[0].
		this.variants = EnumSet.noneOf(variantClass);
		for (int i = 0; i < variants.length; i++) {			
			this.variants.add(variants[i]);
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public GameDescriptor getDescriptor() {
		return new GameDescriptor(name, variantClass.getPackage().getName(),
				version, id, (Set) variants);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public VariantSpec createOptions() {
		VariantSpec result;
		// A null options class or SingleVariantOptions falls through to a plain SingleVariantSpec
		// of the first variant in the set.
		if (optionsClass != null && optionsClass != SingleVariantOptions.class) {
			if (variants.size() == 1) {
				// only one variant
				result = new SingleVariantSpec((Enum) defaultVariant, optionsClass);
			}
			else {
				List variantList = new ArrayList();
				variantList.addAll(variants);
				result = new ChoiceVariantSpec(optionsClass, variantList, (Enum) defaultVariant); 
			}
		}
		else {
			// single-variant game
			E defaultValue = variants.iterator().next();
			result = new SingleVariantSpec(defaultValue);
		}
		return result;
	}
}
