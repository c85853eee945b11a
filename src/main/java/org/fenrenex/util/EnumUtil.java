package org.fenrenex.util;

import java.util.EnumSet;
import java.util.regex.Pattern;

/**
 * Utility methods to support enums. 
 */
public class EnumUtil {

    /**
     * Finds a constant of an enum class by name.
     */
    public static <E extends Enum<E>> E findConstant(Class<E> enumClass, String name) {
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        
        throw new RuntimeException(name + " is not an enum constant in " + enumClass);
    }
    
    /**
     * Joins the names of the constants in the subset, in declaration order,
     * separated by join.
     */
    public static <E extends Enum<E>> String joinNames(Class<E> enumClass, EnumSet<E> subset, String join) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
        for (E e : enumClass.getEnumConstants()) {
            if (subset.contains(e)) {
                if (first) {
                    first = false;
                } else {
                    b.append(join);
                }
                b.append(e.name());
            }
        }
        return b.toString();
    }
    
    /**
     * Parses a delimited list of constant names into a set; the inverse of
     * {@link #joinNames(Class, EnumSet, String)}. 
     */
    public static <E extends Enum<E>> EnumSet<E> parseEnumSet(Class<E> enumClass, String names, String delimiter) {
        EnumSet<E> enumSet = EnumSet.noneOf(enumClass);
        String[] tokens = names.split(Pattern.quote(delimiter));
        for (String token : tokens) {
            token = token.trim();
            if (!token.equals("")) {
                E constant = EnumUtil.findConstant(enumClass, token);
                enumSet.add(constant);
            }
        }
        return enumSet;
    }
}
