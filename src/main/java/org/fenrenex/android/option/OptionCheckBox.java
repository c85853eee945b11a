/*
 * Edits one boolean setting as a row, with the label on the left taking the spare width and a
 * check box on the right. The binding runs both ways: ticking the box sets the setting, and the
 * setting's change notification sets the box.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.view.ViewSupplier;
import org.fenrenex.annotation2.BaseTranslator;
import org.fenrenex.game.option.BooleanSetting;
import org.fenrenex.game.option.OptionKey;

public class OptionCheckBox implements CompoundButton.OnCheckedChangeListener, ViewSupplier, OptionKey {

	public interface Translator extends BaseTranslator {
		String label();
	}

	private final BooleanSetting setting;

	private final LinearLayout layout;

	private final CheckBox checkBox;

	private final TextView label;

	public OptionCheckBox(Context context, BooleanSetting booleanSetting, Map<String, Object> values, Translator translator) {
		this.setting = booleanSetting;
		this.layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		checkBox = new CheckBox(context);
		label = new TextView(context);
		label.setText(translator.label());
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		layout.addView(label);
		layout.addView(checkBox);

		booleanSetting.addListener(this);
		checkBox.setOnCheckedChangeListener(this);
		// refresh runs after both listeners are attached, so when it changes the box state the
		// value is written back into the setting.
		refresh();
	}

	@Override
	public View getView() {
		return layout;
	}

	/**
	 * A setting with a single choice is shown fixed at that choice and disabled. With two choices
	 * the box follows the current value and stays enabled.
	 */
	public void refresh() {
		List<Boolean> choices = setting.choices();
		if (choices.size() == 1) {
			checkBox.setChecked(choices.get(0));
			checkBox.setEnabled(false);
		} else {
			assert choices.size() == 2;
			checkBox.setChecked(setting.getValue());
			checkBox.setEnabled(true);
		}
	}

	@Override
	public void onSettingChanged() {
		// CompoundButton only calls back on a real state change, so this does not echo the value
		// back when the box and the setting already agree.
		checkBox.setChecked(setting.getValue());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setting.setValue(isChecked);
	}
}
