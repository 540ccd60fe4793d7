/*
 * Lets code holding a Material 2 Typography ask for Material 3 style names such as displayLarge or
 * labelSmall. Each getter ignores the Typography it is called on and returns the fixed style from
 * TypographyMaterial3, so a customised Typography given to a Material 2 theme does not change
 * these results.
 */
package com.quasavio.ee.core_ui.extensions

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle

/**
 * All fifteen names here map one to one onto TypographyMaterial3; its titleMedium3 has no
 * extension in this file.
 */
val Typography.displayLarge: TextStyle
    get() = TypographyMaterial3.displayLarge

val Typography.displayMedium: TextStyle
    get() = TypographyMaterial3.displayMedium

val Typography.displaySmall: TextStyle
    get() = TypographyMaterial3.displaySmall

val Typography.headlineLarge: TextStyle
    get() = TypographyMaterial3.headlineLarge

val Typography.headlineMedium: TextStyle
    get() = TypographyMaterial3.headlineMedium

val Typography.headlineSmall: TextStyle
    get() = TypographyMaterial3.headlineSmall

val Typography.titleLarge: TextStyle
    get() = TypographyMaterial3.titleLarge

val Typography.titleMedium: TextStyle
    get() = TypographyMaterial3.titleMedium

val Typography.titleSmall: TextStyle
    get() = TypographyMaterial3.titleSmall

val Typography.bodyLarge: TextStyle
    get() = TypographyMaterial3.bodyLarge

val Typography.bodyMedium: TextStyle
    get() = TypographyMaterial3.bodyMedium

val Typography.bodySmall: TextStyle
    get() = TypographyMaterial3.bodySmall

val Typography.labelLarge: TextStyle
    get() = TypographyMaterial3.labelLarge

val Typography.labelMedium: TextStyle
    get() = TypographyMaterial3.labelMedium

val Typography.labelSmall: TextStyle
    get() = TypographyMaterial3.labelSmall
