package org.fenrenex.util;

/**
 * Helper to read the version from a class annotation. 
 */

public class VersionReader {

    /**
     * Returns the version, 0 if unset.
     */
    public static long getVersion(Class<?> clazz) {
        VersionAnnotation annotation = clazz.getAnnotation(VersionAnnotation.class);
        return annotation == null ? 0 : annotation.value(); 
    }
}
