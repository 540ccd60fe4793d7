package com.quasavio.ee.presentation

/**
 * Pixel margins for the four sides, as ConstraintSet.embed applies them.
 */
data class Insets(
    val left: Int = 0,
    val top: Int = 0,
    val right: Int = 0,
    val bottom: Int = 0,
)
