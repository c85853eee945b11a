package org.fenrenex.util;

/**
 * Empty marker class.
 */

public class UtilMarker {

    
    
}
