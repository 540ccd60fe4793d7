@file:JvmName("UiTextFactories")

package com.quasavio.ee.shared.core.util

/**
 * The same as [String.uiTextResource], called with the resource name as an argument.
 */
fun uiTextResource(id: String, vararg args: Any): UiText = UiText.StringResource(id, *args)

fun uiTextRaw(value: String): UiText = UiText.Raw(value)
