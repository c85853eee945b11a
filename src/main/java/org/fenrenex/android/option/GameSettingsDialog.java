/*
 * Dialog for choosing game options. It copies the application's current options, loads the copy
 * into the application's VariantSpec and builds the editor rows from that spec. On accept it
 * writes the spec back into the copy and hands the copy to the listener; the application's own
 * options object is not written here.
 */
package org.fenrenex.android.option;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.UnsupportedOptionCombination;
import org.fenrenex.game.option.VariantSpec;

public class GameSettingsDialog extends GameDialog implements View.OnClickListener {

	public interface OptionsListener {

		public void onOptionsAccepted(GameOptions options);
	}

	private final OptionsListener listener;

	private final VariantSpec options;

	private GameOptions selectedOptions;

	private final Button acceptButton;

	public GameSettingsDialog(FenreNexActivity activity, OptionsListener listener) {
		super(activity, android.R.style.Theme_Panel);

		this.listener = listener;
		setContentView(R.layout.g4a_game_settings_dialog);
		GameApplication application = (GameApplication) activity.getApplication();

		options = application.getOptionsHolder();
		selectedOptions = application.getOptions().copy();

		// If the stored options form an unsupported combination, the dialog starts from fresh
		// options created by the spec instead.
		try {
			options.readFrom(selectedOptions);
		} catch (UnsupportedOptionCombination e) {
			Log.e("G4A", "Unsupported option combination: " + e.getMessage());
			selectedOptions = (GameOptions) options.createOptions();
		}
		View v = createOptionsView(activity);
		ViewGroup p = (ViewGroup) findViewById(R.id.g4a_gameOptionsPanel);
		p.addView(v);

		acceptButton = (Button) findViewById(R.id.g4a_acceptButton);
		acceptButton.setOnClickListener(this);

		Typeface typeface = application.getTypeface();
		if (typeface != null)
			applyTypeface(typeface);

	}

	private View createOptionsView(FenreNexActivity activity) {
		GameApplication application = (GameApplication) activity.getApplication();
		AndroidOptionsEditor.Translator translator = application.getTranslator();
		// The values map starts empty, so no entry is the editor's sentinel and every choice
		// setting gets a spinner.
		Map<String, Object> values = new HashMap<String, Object>();
		AndroidOptionsEditor editor = new AndroidOptionsEditor(activity, options, values, translator, application.getTypeface());
		View v = editor.getView();
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return v;
	}

	@Override
	public void onClick(View v) {
		// The isTopDialog check ignores presses while another dialog covers this one.
		if (v == acceptButton && isTopDialog()) {
			dismiss();
			// applyTo must run before the logging and the listener call, so that both see the
			// edited values.
			options.applyTo(selectedOptions);
			getActivity().getGameApplication().getLogger().info("Selected options: " + selectedOptions);
			listener.onOptionsAccepted(selectedOptions);
		}
	}

	@Override
	public String getDialogName() {
		return "GameSettings";
	}
}
