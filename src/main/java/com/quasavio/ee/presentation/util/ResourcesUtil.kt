/*
 * Resolves resource ids by name and type within the app's own package.
 */
package com.quasavio.ee.presentation.util

import android.content.Context

object ResourcesUtil {
    private fun Context.getResId(name: String, type: String, throwIfNotFound: Boolean = true): Int {
        val resId = resources.getIdentifier(name, type, packageName)
        // getIdentifier returns 0 when nothing matches, and this short-circuit chain throws only
        // in that case and only when throwIfNotFound is true.
        resId != 0 || !throwIfNotFound || throw IllegalArgumentException("No $type resource found with id $name")
        return resId
    }

    @Deprecated("Moved to core_ui, adjust to nullability")
    fun drawableResId(name: String, context: Context): Int = context.getResId(name, "drawable")
}
