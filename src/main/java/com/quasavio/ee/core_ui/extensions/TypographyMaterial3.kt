/*
 * Holds each text style as a val in a singleton object, built by copying defaultTextStyle and
 * overriding font size, weight, family and line height, plus letter spacing where given; every
 * attribute not overridden, such as colour or an unset letter spacing, comes from
 * defaultTextStyle. The vals are computed once, when the object is first used, and are never
 * rebuilt.
 */
package com.quasavio.ee.core_ui.extensions

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.theme.defaultTextStyle
import com.quasavio.ee.core_ui.theme.firaSansFontFamily

/**
 * Material 3 type scale styles, exposed on Material 2 Typography
 * through Material2TypographyExtensions.kt
 */
@Suppress("unused")
object TypographyMaterial3 {
    /**
     * The only style with negative letter spacing, pulling glyphs 0.25 sp closer; its line height
     * is 7 sp more than its font size.
     */
    val displayLarge: TextStyle = defaultTextStyle.copy(
        fontSize = 57.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        letterSpacing = (-0.25).sp,
        lineHeight = 64.sp
    )
    
    /**
     * Sets no letterSpacing, so it and the display and headline styles below keep whatever spacing
     * defaultTextStyle carries.
     */
    val displayMedium: TextStyle = defaultTextStyle.copy(
        fontSize = 45.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        lineHeight = 52.sp
    )
    
    val displaySmall: TextStyle = defaultTextStyle.copy(
        fontSize = 36.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        lineHeight = 44.sp
    )
    
    val headlineLarge: TextStyle = defaultTextStyle.copy(
        fontSize = 32.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        lineHeight = 40.sp
    )
    
    val headlineMedium: TextStyle = defaultTextStyle.copy(
        fontSize = 28.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        lineHeight = 36.sp
    )
    
    val headlineSmall: TextStyle = defaultTextStyle.copy(
        fontSize = 24.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        lineHeight = 32.sp
    )
    
    /**
     * Bold and without letter spacing, unlike the Medium-weight title styles that follow.
     */
    val titleLarge: TextStyle = defaultTextStyle.copy(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = firaSansFontFamily,
        lineHeight = 28.sp
    )
    
    val titleMedium: TextStyle = defaultTextStyle.copy(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.15.sp,
        lineHeight = 20.sp
    )
    
    /**
     * Not exposed by Material2TypographyExtensions, so it is reached only through
     * TypographyMaterial3 itself; at 18 sp it sits between titleLarge and titleMedium.
     */
    val titleMedium3: TextStyle = defaultTextStyle.copy(
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.1.sp,
        lineHeight = 24.sp
    )
    
    /**
     * Matches labelLarge in every overridden value: 14 sp, Medium weight, 0.1 sp spacing and 20 sp
     * line height.
     */
    val titleSmall: TextStyle = defaultTextStyle.copy(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.1.sp,
        lineHeight = 20.sp
    )
    
    /**
     * Body styles step down through 16, 14 and 12 sp with line heights of 24, 20 and 16 sp; their
     * letter spacing is 0.5, 0.25 and 0.4 sp.
     */
    val bodyLarge: TextStyle = defaultTextStyle.copy(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp
    )
    
    val bodyMedium: TextStyle = defaultTextStyle.copy(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.25.sp,
        lineHeight = 20.sp
    )
    
    val bodySmall: TextStyle = defaultTextStyle.copy(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.4.sp,
        lineHeight = 16.sp
    )
    
    val labelLarge: TextStyle = defaultTextStyle.copy(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.1.sp,
        lineHeight = 20.sp
    )
    
    /**
     * Bold, while the label styles on either side use Medium weight.
     */
    val labelMedium: TextStyle = defaultTextStyle.copy(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp
    )
    
    val labelSmall: TextStyle = defaultTextStyle.copy(
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = firaSansFontFamily,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp
    )
}
