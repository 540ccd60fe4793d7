/*
 * Wraps content in a MaterialTheme with one fixed light palette built from the brand aliases, plus
 * the app's Typography and Shapes.
 */
package com.quasavio.ee.core_ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Every on-color except onPrimary is Primary, so text on white backgrounds, on surfaces and on
 * secondary red is dark plum.
 */
private val LightColorPalette = lightColors(
    primary = Primary,
    secondary = Secondary,
    background = Color.White,
    surface = Color.White,
    error = Secondary,
    onPrimary = Color.White,
    onSecondary = Primary,
    onBackground = Primary,
    onSurface = Primary,
)

@Composable
fun ForusTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = LightColorPalette,
        typography = Typography,
        shapes = Shapes,
        content = content,
    )
}
