/*
 * Builds UiText values from strings and composes them: plus pairs two values with a null
 * separator, and joinToUiText wraps any iterable with ", " as the default separator.
 */
@file:JvmName("UiTextKt")

package com.quasavio.ee.shared.core.util

fun String.uiTextRaw(): UiText =
    UiText.Raw(this)

fun String.uiTextResource(vararg args: Any): UiText =
    UiText.StringResource(this, *args)

fun String.uiTextResource(args: List<Any>): UiText =
    UiText.StringResource(this, *args.toTypedArray())

operator fun UiText.plus(other: UiText): UiText =
    UiText.Composition(listOf(this, other))

fun Iterable<UiText>.joinToUiText(separator: String = ", "): UiText =
    UiText.Composition(this, separator)
