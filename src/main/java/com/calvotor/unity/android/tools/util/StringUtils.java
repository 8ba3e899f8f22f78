/*
 * Null-safe blank checks; isNullOrWhiteSpace trims first, so a string of only spaces counts as
 * blank.
 */
package com.calvotor.unity.android.tools.util;

public class StringUtils {
    
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
    
    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }
}
