/*
 * Marker annotation with no members, kept at runtime and allowed only on method parameters.
 */
package org.fenrenex.annotation2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParamAnnotation {	
	
}
