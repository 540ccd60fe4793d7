/*
 * Looks up Android resource ids by name and turns the platform's 0 for a missing resource into
 * null.
 */
package com.quasavio.ee.shared.core.util

import android.content.Context

fun Context.getResId(name: String, type: String): Int? =
    resources.getIdentifier(name, type, packageName).takeIf { it != 0 }

fun Context.getDrawableResId(name: String): Int? {
    return getResId(name, "drawable")
}

fun Context.getStringResId(name: String): Int? {
    return getResId(name, "string")
}
