/*
 * Null-tolerant equality: two nulls match, otherwise the result comes from a.equals(b).
 */
package com.quasavio.ee.util;

public class Objects {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : (b != null && a.equals(b));
    }
}
