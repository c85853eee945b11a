/*
 * Declares typed get and set methods for named int and string settings, with reads taking a
 * default argument, plus a map of all entries, removal, clearing, beginEdit and a boolean commit.
 */
package org.fenrenex.util;

import java.util.Map;

/**
 * Access to named int and string settings.
 */
public interface SettingsStore {
    
    public int getInt(String name, int defaultValue);
    
    public String getString(String name, String defaultValue);
    
    public Map<String, ?> getAll();

    public void remove(String name);
    
    public void clear();
    
    public void setInt(String name, int value);

    public void setString(String name, String value);

    public void beginEdit();

    public boolean commit();
        
    public boolean isEmpty();
    
}
