// Replaces the Permissions4M annotations (com.joker.annotation).
package com.joker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that shows the owner's own rationale for these request codes, in place of
 * asking at once when Android says a rationale should be shown.
 * The owner's ClassName$$PermissionsProxy calls it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface PermissionsCustomRationale {
    int[] value();
}
