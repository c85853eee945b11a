package org.fenrenex.util;

import java.io.Serializable;
import java.text.ParseException;

/**
 * Container class for full (major.minor.patch_update) versions and
 * prefix (major.minor) versions, with an optional label.
 */
public class SoftwareVersion implements Serializable, Comparable {
    
    private static final long serialVersionUID = -141841319967098492L;
    
    private int major;
    
    private int minor;
    
    private int patch;
    
    private int update;
    
    private String label;

    /**
     * Returns 1 if this version is larger than the argument, 0 if the versions
     * match and -1 if it is smaller (full compare, including update). 
     */
    @Override
    public int compareTo(Object arg0) {
        return compareFull((SoftwareVersion) arg0);
    }
    
    /**
     * Constructor that takes a version string.
     * 
     * @throws ParseException if the string is not a well-formed version
     *      string.
     */
    public SoftwareVersion(String v) throws ParseException {
        try {
            int pos = v.indexOf('-') + 1;
            if (pos > 0) {
                label = v.substring(pos);
                v = v.substring(0, pos - 1);
            } else {
                label = null;
            }
            
            pos = v.indexOf('_') + 1;
            if (pos > 0) {
                update = Integer.parseInt(v.substring(pos));
                v = v.substring(0, pos - 1);
            } else {
                update = -1;
            }

            pos = v.indexOf(".") + 1;
            if (pos > 0) {
                major = Integer.parseInt(v.substring(0, pos - 1));
                int pos2 = v.indexOf(".", pos) + 1;
                if (pos2 > 0) {
                    minor = Integer.parseInt(v.substring(pos, pos2 - 1));
                    patch = Integer.parseInt(v.substring(pos2));
                } else {
                    minor = Integer.parseInt(v.substring(pos));
                    patch = -1;
                }
            } else {
                major = Integer.parseInt(v);
                minor = -1;
                patch = -1;
            }
        } catch (NumberFormatException e) {
            throw new ParseException("illegal version string: " + v, 0);
        }
    }
    
    /**
     * Customized constructor.
     */
    public SoftwareVersion(int major, int minor, int patch, String label) {
        super();
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.update = -1;
        this.label = label;
    }
    
    /**
     * Encoded constructor. Decodes a simple encoding where all of the
     * fields are packed into a long (allowing 16 bit per field).
     */
    public SoftwareVersion(long encoded) {
        super();
        major = (int) ((encoded >> 48) & 0xffff);
        minor = (int) ((encoded >> 32) & 0xffff);
        patch = (int) ((encoded >> 16) & 0xffff);
        update = (int) (encoded & 0xffff);
    }

    /**
     * Default constructor.
     */
    public SoftwareVersion() {
        this(0);
    }

    /**
     * Full comparison including patch and update: returns 1 if this version
     * is newer than q, 0 if they are equal and -1 otherwise.
     */
    public int compareFull(SoftwareVersion q) {
        if (q.major > major) {
            return -1;
        } else if (q.major < major) {
            return 1;
        } else {
            if (q.minor > minor) {
                return -1;
            } else if (q.minor < minor) {
                return 1;
            } else {
                if (q.patch > patch) {
                    return -1;
                } else if (q.patch < patch) {
                    return 1;
                } else {
                    if (q.update > update) {
                        return -1;
                    } else if (q.update < update) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }
    
    /**
     * Compares only major and minor: returns 1 if this version is newer
     * than q, 0 if they are equal and -1 otherwise.
     */
    public int compareMajorMinor(SoftwareVersion q) {
        if (q.major > major) {
            return -1;
        } else if (q.major < major) {
            return 1;
        } else {
            if (q.minor > minor) {
                return -1;
            } else if (q.minor < minor) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Generates a 1.2.3_05 version string. Minor, patch and update are
     * omitted if negative.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(major);
        if (minor >= 0) {
            b.append('.').append(minor);
            if (patch >= 0) {
                b.append('.').append(patch);
            }
        }
        if (update >= 0) {
            b.append('_');
            if (update < 10) {
                b.append('0');
            }
            b.append(update);
        }
        if (label != null) {
            b.append('-').append(label);
        }
        return b.toString();
    }
}
