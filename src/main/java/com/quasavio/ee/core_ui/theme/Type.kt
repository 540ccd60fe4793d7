package com.quasavio.ee.core_ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.quasavio.ee.core_ui.R

/**
 * The app font in the four weights it ships; other weights fall back to the nearest of these.
 */
val firaSansFontFamily = FontFamily(
    Font(R.font.firasans_light, FontWeight.Light),
    Font(R.font.firasans_regular, FontWeight.Normal),
    Font(R.font.firasans_medium, FontWeight.Medium),
    Font(R.font.firasans_bold, FontWeight.Bold),
)

/**
 * Base of every TypographyMaterial3 style: only the font family is set, the rest stays unspecified.
 */
val defaultTextStyle = TextStyle(
    fontFamily = firaSansFontFamily,
)

val Typography = Typography(
    defaultFontFamily = firaSansFontFamily,
)
