/*
 * Holds eighteen opaque colors as packed ARGB ints, each built with Color.argb at alpha 255, and
 * gathers them into one list.
 */
package com.quasavio.ee.presentation.common.color

import android.graphics.Color

object Palette {

    val FUSION_RED = Color.argb(255, 252, 92, 101)
    val ORANGE_HIBISCUS = Color.argb(255, 253, 150, 68)
    val FLIRTATIOUS = Color.argb(255, 254, 211, 48)
    val REPTILE_GREEN = Color.argb(255, 38, 222, 129)
    val MAXIMUM_BLUE_GREEN = Color.argb(255, 43, 203, 186)
    val DESIRE = Color.argb(255, 235, 59, 90)
    val BENIUKON_BRONZE = Color.argb(255, 250, 130, 49)
    val NYC_TAXI = Color.argb(255, 247, 183, 49)
    val ALGAL_FUEL = Color.argb(255, 32, 191, 107)
    val TURQUOISE_TOPAZ = Color.argb(255, 15, 185, 177)
    val HIGH_BLUE = Color.argb(255, 69, 170, 242)
    val C64_NTSC = Color.argb(255, 75, 123, 236)
    val LIGHTER_PURPLE = Color.argb(255, 165, 94, 234)
    val BLUE_GREY = Color.argb(255, 119, 140, 163)
    val BOYZONE = Color.argb(255, 45, 152, 218)
    val ROYAL_BLUE = Color.argb(255, 56, 103, 214)
    val GLOOMY_PURPLE = Color.argb(255, 136, 84, 208)
    val BLUE_HORIZON = Color.argb(255, 75, 101, 132)

    /**
     * Keeps declaration order, so an index picks the same color every time. Taking i %
     * allColors.size maps any non-negative i into range: 20 gives index 2, FLIRTATIOUS.
     */
    val allColors = listOf(
            FUSION_RED, ORANGE_HIBISCUS, FLIRTATIOUS, REPTILE_GREEN, MAXIMUM_BLUE_GREEN,
            DESIRE, BENIUKON_BRONZE, NYC_TAXI, ALGAL_FUEL, TURQUOISE_TOPAZ,
            HIGH_BLUE, C64_NTSC, LIGHTER_PURPLE, BLUE_GREY, BOYZONE,
            ROYAL_BLUE, GLOOMY_PURPLE, BLUE_HORIZON
    )
}
