/*
 * Represents display text as a raw string, a resource id with arguments, or a joined sequence of
 * UiText values.
 */
package com.quasavio.ee.shared.core.util

sealed class UiText {
    class Raw(val value: String) : UiText()
    class StringResource(val id: String, vararg val args: Any) : UiText()

    class Composition(
        val args: Iterable<UiText>,
        val separator: String? = null
    ) : UiText()
}
