/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.synera.android.Utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
