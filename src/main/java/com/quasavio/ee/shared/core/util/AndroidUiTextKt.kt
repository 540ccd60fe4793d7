/*
 * Resolves UiText to strings through a Context. Raw text is returned as is, resources are looked
 * up by name and formatted, and compositions are joined. Nested UiText arguments are resolved
 * first by processArgs, which calls back into asStringOrNull.
 */
package com.quasavio.ee.shared.core.util

import android.content.Context

@Deprecated("Replaced with exception-free extension in core_ui module")
fun UiText.asString(context: Context): String = asStringOrNull(context)
    ?: throw IllegalArgumentException("No string resource found in UiText: $this")

// Nullable version that doesn't throw exceptions
fun UiText.asStringOrNull(context: Context): String? {
    return when (this) {
        is UiText.Raw -> value
        is UiText.StringResource -> context.getStringResId(id)?.let { resId ->
            runCatching { context.getString(resId, *processArgs(args.toList(), context)) }.getOrNull()
        }
        is UiText.Composition -> args.map { it.asStringOrNull(context) }
            .takeIf { !it.contains(null) }
            ?.joinToString(separator = separator.orEmpty())
    }
}

// Resolves UiText arguments to strings, leaving other arguments as they are
fun processArgs(args: List<Any>, context: Context): Array<Any> =
    args.map {
        when (it) {
            is UiText -> it.asStringOrNull(context) ?: it
            else -> it
        }
    }.toTypedArray()
