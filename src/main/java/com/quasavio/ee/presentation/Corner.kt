/*
 * Four corners of a rectangle, listed clockwise from top left.
 */
package com.quasavio.ee.presentation

enum class Corner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT
}
