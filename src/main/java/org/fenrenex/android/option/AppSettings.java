/*
 * Holds user preferences in memory and persists them in the private "preferences" shared
 * preferences through save and load. Only the animation speed, round delay and game delay setters
 * notify the change listeners; the other setters and load change values silently. Flags live only
 * in memory and are never saved. The default setters change what load falls back to, so they must
 * run before load to have any effect.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;

public class AppSettings {

	public interface SettingsListener {
		public void onSettingsChanged();
	}

	private int animationSpeed;

	private int roundDelay;

	private int gameDelay;

	private boolean smallCards;

	private boolean fullScreen;

	private boolean reportingEnabled;

	private int musicVolume;

	private int soundVolume;

	/**
	 * Fallbacks that load uses when a key is absent. Sound and music volume fall back to a fixed
	 * 5.
	 */
	private int defaultAnimationSpeed = 5;

	private int defaultRoundDelay = 4;

	private int defaultGameDelay = 0;

	private int defaultCardSize = 1;

	private final PriorityListenerList<SettingsListener> listeners = new PriorityListenerList<SettingsListener>(
			SettingsListener.class);

	private final Set<String> flags = new HashSet<String>();

	public void setDefaultGameDelay(int defaultGameDelay) {
		this.defaultGameDelay = defaultGameDelay;
	}

	public void setDefaultCardSize(int defaultCardSize) {
		this.defaultCardSize = defaultCardSize;
	}

	public void setFlag(String flag, boolean value) {
		if (value)
			flags.add(flag);
		else
			flags.remove(flag);
	}

	public boolean hasFlag(String flag) {
		return flags.contains(flag);
	}

	public Handle addChangeListener(SettingsListener listener) {
		return listeners.subscribe(listener);
	}

	public int getAnimationSpeed() {
		return animationSpeed;
	}

	public int interpolateBySpeed(int min, int max) {
		return interpolate(animationSpeed, min, max);
	}

	/**
	 * Maps speed 0..9 linearly from max down to min: speed 9 gives min and speed 0 gives max.
	 * Example with min 100 and max 1000 at speed 5: 4 * 900 / 9 + 100 = 500. Integer division
	 * truncates, and speeds outside 0..9 land outside the range.
	 */
	public static int interpolate(int speed, int min, int max) {
		return (9 - speed) * (max - min) / 9 + min;
	}

	public void setAnimationSpeed(int speed) {
		this.animationSpeed = speed;
		listeners.getProxy().onSettingsChanged();
	}

	public int getRoundDelay() {
		return roundDelay;
	}

	public void setRoundDelay(int delay) {
		this.roundDelay = delay;
		listeners.getProxy().onSettingsChanged();
	}

	public int getGameDelay() {
		return gameDelay;
	}

	public int getGameDelayMillis() {
		// Level 9 yields Integer.MAX_VALUE rather than 4500. Every other level is half a second
		// per step, so 4 gives 2000 ms.
		return gameDelay == 9 ? Integer.MAX_VALUE : gameDelay * 500;
	}

	public void setGameDelay(int delay) {
		this.gameDelay = delay;
		listeners.getProxy().onSettingsChanged();
	}

	public void setSmallCards(boolean smallCards) {
		this.smallCards = smallCards;
	}

	public boolean isSmallCards() {
		return smallCards;
	}

	public boolean isDisabled() {
		return fullScreen;
	}

	public void setFullScreen(boolean enabled) {
		this.fullScreen = enabled;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public void setSoundVolume(int volume) {
		soundVolume = volume;
	}

	public int getMusicVolume() {
		return musicVolume;
	}

	public void setMusicVolume(int volume) {
		musicVolume = volume;
	}

	public boolean isReportingEnabled() {
		return reportingEnabled;
	}

	public void setReportingEnabled(boolean reportingEnabled) {
		this.reportingEnabled = reportingEnabled;
	}

	public void save(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("animationSpeed", animationSpeed);
		editor.putInt("roundDelay", roundDelay);
		editor.putInt("gameDelay", gameDelay);
		// Card size is stored as an int, 0 for small and 1 otherwise. load treats only 0 as small,
		// so the default card size of 1 means large cards.
		editor.putInt("cardSize", smallCards ? 0 : 1);
		editor.putBoolean("fullScreen", fullScreen);
		editor.putInt("soundVolume", soundVolume);
		editor.putBoolean("reportingEnabled", reportingEnabled);
		editor.putInt("musicVolume", musicVolume);
		// commit writes before it returns, so a load right after this sees the new values.
		editor.commit();
	}

	public void load(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		animationSpeed = sharedPreferences.getInt("animationSpeed", defaultAnimationSpeed);
		roundDelay = sharedPreferences.getInt("roundDelay", defaultRoundDelay);
		gameDelay = sharedPreferences.getInt("gameDelay", defaultGameDelay);
		smallCards = sharedPreferences.getInt("cardSize", defaultCardSize) == 0;
		fullScreen = sharedPreferences.getBoolean("fullScreen", false);
		reportingEnabled = sharedPreferences.getBoolean("reportingEnabled", false);
		soundVolume = sharedPreferences.getInt("soundVolume", 5);
		musicVolume = sharedPreferences.getInt("musicVolume", 5);
	}
}
