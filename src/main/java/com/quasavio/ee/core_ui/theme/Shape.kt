/*
 * Sets Material corner radii for ForusTheme, growing from 5dp for small up to 20dp for large.
 */
package com.quasavio.ee.core_ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
    small  = RoundedCornerShape(5.dp),
    medium = RoundedCornerShape(12.dp),
    large  = RoundedCornerShape(20.dp)
)
