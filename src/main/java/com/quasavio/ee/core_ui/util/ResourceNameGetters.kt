package com.quasavio.ee.core_ui.util

import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.core.util.UiText

/**
 * Function forms of the name lookups in UiTextExt.kt and StringToResourceExt.kt: texts and drawable
 * names from the shared layer resolve through the composition's Context, and an unknown name gives
 * null (or "" for the OrEmpty forms). The JvmNames keep the receiver and argument forms apart on the
 * JVM.
 */
@Composable
fun UiText.getString(): String? = string

@Composable
fun UiText.getStringOrEmpty(): String = stringOrEmpty

@Composable
@JvmName("getStringOrEmptyOf")
fun getStringOrEmpty(text: UiText): String = text.stringOrEmpty

@Composable
fun String.getDrawableResId(): Int? = drawableResId

@Composable
@JvmName("getDrawableResIdOf")
fun getDrawableResId(name: String): Int? = name.drawableResId
