package com.quasavio.ee.presentation

import android.content.Context
import android.view.View

// Function forms of the properties in ViewExtensions.kt, called as view.setGone(true) and so on.
// They sit in their own file because their JVM signatures equal those of the property setters.

fun View.setGone(gone: Boolean) {
    isGone = gone
}

fun View.setInvisible(invisible: Boolean) {
    isInvisible = invisible
}

fun View.setElevationCompat(elevation: Float) {
    elevationCompat = elevation
}

fun Context.getSelectableItemBackgroundId(): Int = selectableItemBackgroundId
