/*
 * Keeps one composable lambda that draws the logo loading overlay inside an
 * AnimatedVisibilityScope, so every use of the field gets the same lambda instance.
 */
package com.quasavio.ee.trip.ui.scheduled.list

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.quasavio.ee.core_ui.components.loading.ForusLogoLoadingOverlay

internal object ScheduledTripsScreenSingletons {
    /**
     * Loading overlay content shown inside an AnimatedVisibility.
     */
    @JvmField
    val loadingOverlay: @Composable (AnimatedVisibilityScope.() -> Unit) = { ForusLogoLoadingOverlay() }
}
