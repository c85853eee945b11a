/*
 * Adapts Android SharedPreferences to the SettingsStore interface. Reads go straight to the
 * preferences. Writes are staged on an editor that beginEdit opens, and commit applies them
 * synchronously and then drops the editor.
 */
package org.fenrenex.android.support;

import android.content.SharedPreferences;

import java.util.Map;

import org.fenrenex.util.SettingsStore;

public class PreferencesStore implements SettingsStore {

    private final SharedPreferences prefs;

    /**
     * Non-null only between beginEdit and commit. The setters, remove and clear all write through
     * it, so they belong inside that window.
     */
    private SharedPreferences.Editor editor;

    public PreferencesStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Override
    public int getInt(final String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public String getString(final String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public void beginEdit() {
        editor = prefs.edit();
    }

    @Override
    public boolean commit() {
        // commit writes synchronously and returns whether the write succeeded. The editor is
        // dropped either way, so further changes need a new beginEdit.
        final boolean result = editor.commit();
        editor = null;
        return result;
    }

    @Override
    public void setInt(final String key, int value) {
        editor.putInt(key, value);
    }

    @Override
    public void setString(final String key, String value) {
        editor.putString(key, value);
    }

    @Override
    public void remove(String key) {
        editor.remove(key);
    }

    @Override
    public void clear() {
        editor.clear();
    }

    @Override
    public boolean isEmpty() {
        return prefs.getAll().isEmpty();
    }

}
