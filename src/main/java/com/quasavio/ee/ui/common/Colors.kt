/*
 * Packed colour integers for view code, in the 0xAARRGGBB layout that android.graphics.Color uses.
 */
package com.quasavio.ee.ui.common

import android.graphics.Color

object Colors {
    const val TRANSPARENT = 0x00000000
    /**
     * The literal is too big for an Int, so it is a Long. toInt() keeps the low 32 bits, which
     * gives a negative Int with alpha 0xFF.
     */
    const val WHITE: Int = 0xFFFFFFFF.toInt()
    const val BLACK: Int = 0xFF000000.toInt()
    const val RIPPLE_COLOR = 0xFFC2C2C2.toInt()

    /**
     * The alpha is 20 of 255, which is about 8% opaque black.
     */
    val BLACK_20_TRANSPARENT: Int = Color.argb(20, 0, 0, 0)

    val TULIP_RED_800: Int = Color.argb(255, 201, 18, 53)

    val BRAND_PURPLE: Int = Color.argb(255, 47, 23, 76)

    val BRAND_RED: Int = Color.argb(255, 201, 18, 53)

    val PULL_BAR_HANDLE: Int = Color.argb(255, 223, 223, 223)

    val DIVIDER = Color.argb(255, 236, 234, 239)

    val BTN_DISABLED = Color.argb(255, 209, 209, 209)

    val ZombieGray100 = Color.argb(255, 245, 245, 247)
}
