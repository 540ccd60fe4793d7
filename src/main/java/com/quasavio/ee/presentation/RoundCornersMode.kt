/*
 * Picks which view corners get rounded: ALL maps to every Corner value, TOP and BOTTOM to their
 * two corners.
 */
package com.quasavio.ee.presentation

enum class RoundCornersMode {
    ALL, TOP, BOTTOM;

    fun maskedCorners(): Array<Corner> {
        return when (this@RoundCornersMode) {
            ALL -> Corner.values()
            TOP -> arrayOf(Corner.TOP_LEFT, Corner.TOP_RIGHT)
            BOTTOM -> arrayOf(Corner.BOTTOM_RIGHT, Corner.BOTTOM_LEFT)
        }
    }
}
