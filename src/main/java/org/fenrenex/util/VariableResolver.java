package org.fenrenex.util;

public interface VariableResolver {

    /**
     * Resolves a variable name.
     */
    public String resolve(String name);
    
}
