/*
 * Builds a vertical list of editor rows, one for each setting of a VariantSpec, in the spec's
 * order. Boolean settings get an OptionCheckBox and choice settings an OptionSpinner, each added
 * at full width; any other setting type throws. The translator gives each row its own translator,
 * looked up by the setting's label, while the shared values map is looked up by the setting's
 * name.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import org.fenrenex.android.view.ViewSupplier;
import org.fenrenex.annotation2.BaseTranslator;
import org.fenrenex.game.option.BooleanSetting;
import org.fenrenex.game.option.ChoiceSetting;
import org.fenrenex.game.option.Named;
import org.fenrenex.game.option.VariantSpec;

public class AndroidOptionsEditor implements ViewSupplier {

	public interface Translator extends BaseTranslator {
		OptionCheckBox.Translator booleanEditor(String name);

		OptionSpinner.Translator listEditor(String name);
	}

	public final Object lock = new Object();

	/**
	 * A choice whose entry in values is this very object leaves the spinner path. The test is by
	 * identity, so no other object matches.
	 */
	public final Object sentinel = new Object();

	private final Context context;

	private final VariantSpec spec;

	private final Typeface typeface;
	
	private final LinearLayout layout;

	public AndroidOptionsEditor(Context context, VariantSpec spec, Map<String, Object> values, AndroidOptionsEditor.Translator translator, Typeface typeface) {
		this.context = context;
		this.spec = spec;
		this.typeface = typeface;
		this.layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (Named e : spec.getSettings()) {
			addEditor(e, values, translator);
		}
	}

	private void addEditor(Named e, Map<String, Object> values, AndroidOptionsEditor.Translator translator) {
		// The boolean type is tested first, so a setting that is also a ChoiceSetting gets a check
		// box.
		if (e instanceof BooleanSetting) {
			BooleanSetting be = (BooleanSetting) e;
			addCheckBox(be, values, translator.booleanEditor(e.getLabel()));
		} else if (e instanceof ChoiceSetting) {
			ChoiceSetting<?> se = (ChoiceSetting<?>) e;
			Object val = values.get(e.getName());
			if (val == sentinel) {
				addUnsupportedChoice(se, values, translator);
			} else {
				@SuppressWarnings("unchecked")
				ChoiceSetting<Object> ce = (ChoiceSetting<Object>) se;
				addSpinner(ce, values, translator.listEditor(e.getLabel()));
			}
		} else {
			throw new RuntimeException("Option editor type not supported: " + e);
		}
	}

	private void addCheckBox(BooleanSetting booleanSetting, Map<String, Object> values, OptionCheckBox.Translator translator) {
		OptionCheckBox o = new OptionCheckBox(context, booleanSetting, values, translator);
		addView(o);
	}

	private void addUnsupportedChoice(ChoiceSetting<?> se, Map<String, Object> values,
			BaseTranslator translator) {
		throw new UnsupportedOperationException();
	}

	private void addSpinner(ChoiceSetting<Object> choiceSetting, Map<String, Object> values, OptionSpinner.Translator translator) {
		OptionSpinner o = new OptionSpinner(context, choiceSetting, values, translator, typeface);
		addView(o);
	}

	private void addView(ViewSupplier o) {
		View v = o.getView();
		// Each row spans the layout's width and takes the height of its own content.
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(v);
	}

	@Override
	public View getView() {
		return layout;
	}
}
