/*
 * Holds ready-made composable lambdas for the onboarding decision screen. One lambda pads Content
 * by the inner padding it is handed. Another renders TokenOnboardingDecisionScreen with no-op
 * callbacks, and a Surface lambda hosts that sample.
 */
package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * These suppressions stop lint warnings about unused members and about how these lambda properties
 * are named.
 */
@Suppress("Unused", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsTokenOnboardingDecisionScreenKt {
    /**
     * Content gets a modifier that applies the caller's padding values, so it stays inside the
     * space the host leaves free.
     */
    internal val scaffoldContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Content(Modifier.padding(innerPadding))
    }

    /**
     * All three callbacks are empty, so any action taken on this sample does nothing.
     */
    internal val decisionScreenSample: @Composable () -> Unit = {
        TokenOnboardingDecisionScreen({}, {}, {})
    }

    /**
     * Hosts decisionScreenSample in a Surface that fills the available size.
     */
    internal val decisionScreenSampleSurface: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = decisionScreenSample)
    }
}
