/*
 * Edits one choice setting as a row holding a label and a spinner that split the spare width
 * equally. refresh builds the spinner's items from the setting's current choices, showing each
 * through translator.item applied to the choice's string form, and then selects the current value.
 * Picking an item writes that choice into the setting, and a setting change moves the selection,
 * so the two stay in step.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.G4ASpinner;
import org.fenrenex.android.view.ViewSupplier;
import org.fenrenex.annotation2.BaseTranslator;
import org.fenrenex.game.option.ChoiceSetting;
import org.fenrenex.game.option.OptionKey;
import org.fenrenex.game.option.Setting;

public class OptionSpinner implements AdapterView.OnItemSelectedListener, ViewSupplier, OptionKey {
	public static interface Translator extends BaseTranslator {
		String label();

		String prompt();
		
		String item(String value);
	}

	private final Context context;
	
	private final ChoiceSetting<?> setting;
	
	private final Translator translator;

	private final Typeface typeface;

	private final LinearLayout layout;

	private final TextView label;

	private final Spinner spinner;

	public OptionSpinner(Context context, ChoiceSetting<?> setting, Map<String, Object> values, Translator translator, Typeface typeface) {
		this.context = context;
		this.setting = setting;
		this.translator = translator;
		this.typeface = typeface;
		
		this.layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		label = new TextView(context);
		label.setText(translator.label());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				1);
		// Puts 4 dip on each side of the label; the spinner's fixed height of 40 dip is converted
		// the same way.
		layoutParams.rightMargin=layoutParams.leftMargin = ResourceHelper.dipToPixels(context.getResources(),4);
		label.setLayoutParams(layoutParams);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

		spinner = new G4ASpinner(context);
		int height = ResourceHelper.dipToPixels(context.getResources(), 40);
		spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height, 1));
		spinner.setPrompt(translator.prompt());
		spinner.setOnItemSelectedListener(this);
		// refresh comes last because the onSettingChanged call inside it needs the adapter in
		// place before it can select a position.
		setting.addListener(this);
		layout.addView(label);
		layout.addView(spinner);
		refresh();
	}

	@Override
	public View getView() {
		return layout;
	}

	/**
	 * Call this again when the set of choices changes, because the adapter is replaced rather than
	 * updated.
	 */
	public void refresh() {
		List<?> choices = setting.choices();
		int n = choices.size();
		String texts[] = new String[n];
		for (int k = 0; k < n; ++k)
			texts[k] = translator.item(choices.get(k).toString());
		SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, R.layout.g4a_spinner_item, typeface, texts);
		spinner.setAdapter(adapter);
		onSettingChanged();
	}

	@Override
	public void onSettingChanged() {
		// Selects the position of the current value within choices. An unchanged position is not
		// set again, since a selection writes the value back and the setting then notifies again.
		int index = setting.choices().indexOf(setting.getValue());
		if (index != spinner.getSelectedItemPosition())
			spinner.setSelection(index);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The row id is used as the index into choices, so the adapter's ids must equal their
		// positions. The raw Setting cast lets a value of unknown type be passed to setValue.
		Object value = setting.choices().get((int) id);
		((Setting) setting).setValue(value);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
