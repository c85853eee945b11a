package org.fenrenex.util;

/**
 * Replaces variables inside a string. Variables are enclosed between a start
 * and an end token; a definition of the form name=default supplies a value
 * for when the name cannot be resolved. Resolving a variable goes via a
 * {@link VariableResolver}.
 */
public class VariableExpander {

    private final String startToken;
    
    private final String endToken;

    private VariableResolver resolver;
    
    /**
     * Constructor with resolver.
     */
    public VariableExpander(String startToken, String endToken, VariableResolver resolver) {
        this(startToken, endToken);
        this.resolver = resolver;
    }

    /**
     * Constructor without resolver.
     */
    public VariableExpander(String startToken, String endToken) {
        super();
        this.startToken = startToken;
        this.endToken = endToken;
    }

    /**
     * Returns the resolver, or null if none was given.
     */
    public VariableResolver getResolver() {
        return resolver;
    }
    
    /**
     * Replaces all occurrences of startToken...endToken in the given string
     * with the value that the resolver returns for the enclosed variable name.
     */
    public String expand(String s) {
        return expand(s, getResolver(), startToken, endToken);
    }
    
    /**
     * Generic expand implementation.
     */
    public static String expand(String s, VariableResolver resolver, String startToken, String endToken) {
        boolean run = true;
        int counter = 0;
        while (run && counter++ < 256) {
            int left = s.indexOf(startToken);
            if (left != -1) {
                int right = findEnd(s, startToken, endToken, left + startToken.length());
                if (right != -1) {
                    String beginning = s.substring(0, left);
                    String ending = s.substring(right + endToken.length());
                    // find the name of the variable in between
                    String varDefinition = s.substring(left + startToken.length(), right);
                    // if the variable definition contains more variables then expand those too
                    varDefinition = expand(varDefinition, resolver, startToken, endToken);                    
                    String defaultValue = null;
                    int equalsPos = varDefinition.indexOf('=');
                    if (equalsPos >= 0) {
                        defaultValue = varDefinition.substring(equalsPos + 1);
                        varDefinition = varDefinition.substring(0, equalsPos);
                    }
                    // ask the resolver
                    String mid = resolver == null ? null : resolver.resolve(varDefinition);
                    if (mid == null) {
                        if (defaultValue == null) {
                            throw new RuntimeException("undefined variable: " + varDefinition);
                        } else {
                            mid = defaultValue;
                        }
                    }
                    // replace
                    s = beginning + mid + ending;
                } else {
                    run = false;
                }
            } else {
                run = false;
            }
        }
        return s;
    }

    /**
     * Returns the position of the end token that closes the variable whose
     * content starts at from, skipping nested variables, or -1 if none.
     */
    private static int findEnd(String s, String startToken, String endToken, int from) {
        int depth = 0;
        int pos = from;
        while (true) {
            int nextEnd = s.indexOf(endToken, pos);
            if (nextEnd == -1) {
                return -1;
            }
            int nextStart = s.indexOf(startToken, pos);
            if (nextStart != -1 && nextStart < nextEnd) {
                depth++;
                pos = nextStart + startToken.length();
            } else if (depth == 0) {
                return nextEnd;
            } else {
                depth--;
                pos = nextEnd + endToken.length();
            }
        }
    }
    
   
}
