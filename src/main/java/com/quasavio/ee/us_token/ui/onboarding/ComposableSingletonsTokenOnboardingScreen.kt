package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingStep1UiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingStep2UiState

@Suppress("Unused", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsTokenOnboardingScreenKt {
    /**
     * Both steps are rendered with the same flag set to true, so only the step state type differs.
     */
    internal val lambda1: @Composable () -> Unit = {
        TokenOnboardingScreen(TokenOnboardingStep1UiState({}, {}), true)
    }

    /**
     * Hosts lambda1 in a Surface that fills the available size.
     */
    internal val lambda2: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = lambda1)
    }

    internal val lambda3: @Composable () -> Unit = {
        TokenOnboardingScreen(TokenOnboardingStep2UiState({}, {}), true)
    }

    internal val lambda4: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = lambda3)
    }
}
