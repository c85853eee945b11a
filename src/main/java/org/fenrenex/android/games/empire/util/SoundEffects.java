/*
 * Plays the game's sound effects through one SoundPool of up to 16 streams on the music stream.
 * The loudness is read from the settings' sound volume on each play, and a volume of 0 mutes.
 * streamIds remembers the last stream started for each sound, so the stop methods can halt it and
 * the start methods refuse to start a second copy while one is recorded. Only a stop call removes
 * a record; the sound ending does not.
 */
package org.fenrenex.android.games.empire.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.option.AppSettings;

public class SoundEffects {

	private final AppSettings settings;
	
	private final SoundPool soundPool;

	private final int moveSound;

	private final int planeSound;

	private final int tankSound;

	private final int boatSound;

	private final int subSound;

	private final int explosionSound;

	private final int selectSound;

	private final int menuSound;

	private final int clickSound;

	/**
	 * Keyed by the SoundPool sample id. A missing key reads as -1, which means no stream is
	 * recorded for that sound.
	 */
	private final SparseIntArray streamIds;

	/**
	 * The sounds that stopAll stops. Plane, tank, boat and sub are not in it, so their streams are
	 * stopped only by their own stop methods.
	 */
	private final List<Integer> oneShotSounds;

	public SoundEffects(Context context, AppSettings settings) {
		this.settings = settings;
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		moveSound = soundPool.load(context, R.raw.move2, 1);
		planeSound = soundPool.load(context, R.raw.plane, 1);
		tankSound = soundPool.load(context, R.raw.tank, 1);
		boatSound = soundPool.load(context, R.raw.boat, 1);
		subSound = soundPool.load(context, R.raw.sub, 1);
		explosionSound = soundPool.load(context, R.raw.explosion, 1);
		selectSound = soundPool.load(context, R.raw.select, 1);

		// Menu and click reuse the select sample, so playSelect and playSelectAlt share one
		// streamIds entry.
		menuSound = selectSound;
		clickSound = selectSound;

		streamIds = new SparseIntArray();
		oneShotSounds = new ArrayList<Integer>();
		oneShotSounds.add(moveSound);
		oneShotSounds.add(explosionSound);
		oneShotSounds.add(selectSound);
	}
	
	public void playExplosion()
	{
		playEffect(explosionSound);
	}
	
	public void startPlane() {
		startEffect(planeSound);
	}
	
	public void stopPlane() {
		stopEffect(planeSound);
	}
	
	public void startTankLoop() {
		startLoop(tankSound);
	}
	
	public void stopTank() {
		stopEffect(tankSound);
	}
	
	public void startBoatLoop() {
		startLoop(boatSound);
	}
	
	public void stopBoat() {
		stopEffect(boatSound);
	}
	
	public void startSubLoop() {
		startLoop(subSound);
	}
	
	public void stopSub() {
		stopEffect(subSound);
	}

	public void playSelect() {
		playEffect(menuSound);
	}

	public void playSelectAlt() {
		playEffect(clickSound);
	}

	/**
	 * Overwrites any recorded stream for this sound, so a later stop halts only the newest play.
	 */
	private void playEffect(int effect) {
		int volume = settings.getSoundVolume();
		if (volume > 0) {
			// Volume is scaled in eighths, so a volume of 5 plays at 0.625 on both channels.
			float loudness = volume / 8.0f;
			int stream = soundPool.play(effect, loudness, loudness, 0, 0, 1.0f);
			streamIds.put(effect, stream);
		}
	}

	private void startEffect(int effect) {
		int volume = settings.getSoundVolume();
		if (volume > 0 && streamIds.get(effect, -1) == -1) {
			float loudness = volume / 8.0f;
			int stream = soundPool.play(effect, loudness, loudness, 0, 0, 1.0f);
			streamIds.put(effect, stream);
		}
	}

	private void startLoop(int effect) {
		int volume = settings.getSoundVolume();
		if (volume > 0 && streamIds.get(effect, -1) == -1) {
			float loudness = volume / 8.0f;
			// A loop count of 1 repeats the sample once, so the sound plays twice rather than
			// endlessly.
			int stream = soundPool.play(effect, loudness, loudness, 0, 1, 1.0f);
			streamIds.put(effect, stream);
		}
	}

	private void stopEffect(int effect) {
		int stream = streamIds.get(effect, -1);
		if (stream >= 0) {
			soundPool.stop(stream);
			streamIds.delete(effect);
		}
	}

	public void stopAll() {
		for (int effect : oneShotSounds)
			stopEffect(effect);
	}
}
