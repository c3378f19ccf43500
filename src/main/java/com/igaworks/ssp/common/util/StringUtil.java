/*
 * Tells whether a string is neither null nor empty; whitespace counts as content.
 */
package com.igaworks.ssp.common.util;

public class StringUtil {
    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
