/*
 * Previews TipsOnboardingButton, called with no arguments, on a Material Surface.
 */
package com.quasavio.ee.trip.ui.tips

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

val tipsOnboardingButtonPreview: @Composable () -> Unit = {
    Surface {
        TipsOnboardingButton()
    }
}
