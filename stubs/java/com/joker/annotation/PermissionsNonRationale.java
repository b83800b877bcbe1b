// Replaces the Permissions4M annotations (com.joker.annotation).
package com.joker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method called with an intent to the settings page when one of these request codes
 * is denied and Android will no longer ask.
 * The owner's ClassName$$PermissionsProxy calls it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface PermissionsNonRationale {
    int[] value();
}
