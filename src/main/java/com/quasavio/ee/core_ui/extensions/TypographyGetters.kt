package com.quasavio.ee.core_ui.extensions

import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit

/**
 * Function forms of the properties in Material2TypographyExtensions.kt and TextUnitExt.kt, for
 * callers that use the getter names. They sit in their own file because on the JVM they share the
 * properties' getter signatures.
 */
fun Typography.getBodyLarge(): TextStyle = bodyLarge

fun Typography.getBodySmall(): TextStyle = bodySmall

fun Typography.getLabelLarge(): TextStyle = labelLarge

fun Typography.getTitleLarge(): TextStyle = titleLarge

fun Typography.getTitleMedium(): TextStyle = titleMedium

@Composable
fun Float.getNonScaledSp(): TextUnit = nonScaledSp

@Composable
fun TextUnit.getNonScaledSp(): TextUnit = nonScaledSp
