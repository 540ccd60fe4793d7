package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Suppress("Unused", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsTokenOnboardingStepKt {
    /**
     * Applies the received padding to the step content's modifier.
     */
    internal val lambda1: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Step1Content(Modifier.padding(innerPadding))
    }

    internal val lambda2: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Step2Content(Modifier.padding(innerPadding))
    }

    /**
     * Step 1 takes a boolean and two callbacks, while Step 2 takes only the two callbacks. All
     * callbacks are no-ops.
     */
    internal val lambda3: @Composable () -> Unit = {
        TokenOnboardingStep1(true, {}, {})
    }

    /**
     * Hosts lambda3 in a Surface that fills the available size.
     */
    internal val lambda4: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = lambda3)
    }

    internal val lambda5: @Composable () -> Unit = {
        TokenOnboardingStep2({}, {})
    }

    internal val lambda6: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = lambda5)
    }
}
