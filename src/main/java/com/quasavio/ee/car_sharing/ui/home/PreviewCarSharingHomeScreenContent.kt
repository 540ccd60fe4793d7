/*
 * Fills the area left after the given padding with a gray, yellow-bordered surface whose content
 * lambda is empty, so nothing else is drawn.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun PreviewCarSharingHomeScreenContent(
    contentPadding: PaddingValues
) {
    // The padding comes after fillMaxSize, so the surface fills its parent and then insets its
    // drawn area by contentPadding; zero elevation casts no shadow.
    Surface(
        modifier = Modifier.fillMaxSize().padding(contentPadding),
        color = Color.Gray,
        border = BorderStroke(2.dp, Color.Yellow),
        elevation = 0.dp,
        content = {
        })

}
