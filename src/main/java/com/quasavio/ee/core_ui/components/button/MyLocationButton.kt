/*
 * Draws a 44dp white circular my-location icon button with a shadow; the caller's modifier is
 * applied first, so it sets placement.
 */
package com.quasavio.ee.core_ui.components.button

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R

@Composable
fun MyLocationButton(modifier: Modifier, onClicked: () -> Unit) {
    // clickable precedes the 10dp padding, so the whole 44dp circle takes taps while the icon
    // fills the inner 24dp (44 minus 2×10).
    Icon(
        painter = painterResource(R.drawable.ic_my_location),
        contentDescription = "my location",
        modifier = modifier
            .size(44.dp)
            .shadow(3.dp, CircleShape)
            .background(Color.White, CircleShape)
            .clickable(onClick = onClicked)
            .padding(10.dp)
    )
}
