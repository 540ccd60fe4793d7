/*
 * Provides sample lambdas for TokenOnboardingScreen in two states, step 1 and step 2. Each is
 * built with two no-op callbacks and true as the screen's second argument. Each sample also has a
 * wrapper that hosts it in a full-size Surface.
 */
package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingStep1UiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingStep2UiState

@Suppress("Unused", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsTokenOnboardingScreenKt {
    internal val step1ScreenSample: @Composable () -> Unit = {
        TokenOnboardingScreen(TokenOnboardingStep1UiState({}, {}), true)
    }

    /**
     * Hosts step1ScreenSample in a Surface that fills the available size.
     */
    internal val step1ScreenSampleSurface: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = step1ScreenSample)
    }

    /**
     * This has the same shape as the step 1 sample, but it passes TokenOnboardingStep2UiState, so
     * the screen shows its second step.
     */
    internal val step2ScreenSample: @Composable () -> Unit = {
        TokenOnboardingScreen(TokenOnboardingStep2UiState({}, {}), true)
    }

    /**
     * Mirrors step1ScreenSampleSurface, but hosts the step 2 sample.
     */
    internal val step2ScreenSampleSurface: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = step2ScreenSample)
    }
}
