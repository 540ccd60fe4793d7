/*
 * Accepts a name only if it is non-null and not whitespace-only.
 */
package com.quasavio.ee.util;

public class Validation {
    public static boolean validateName(String returnName) {
        return (returnName != null && returnName.trim().length() > 0);
    }
}
