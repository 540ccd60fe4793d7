/*
 * Provides composable lambdas for the two onboarding steps. Scaffold-content lambdas pad
 * Step1Content and Step2Content by the inner padding they receive. Sample lambdas call
 * TokenOnboardingStep1 and TokenOnboardingStep2 with no-op callbacks. Surface wrappers fill the
 * available size around each sample.
 */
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
     * This pads Step1Content by the padding values passed in, so it does not overlap space the
     * host has reserved.
     */
    internal val step1ScaffoldContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Step1Content(Modifier.padding(innerPadding))
    }

    /**
     * Works the same as step1ScaffoldContent, but for Step2Content.
     */
    internal val step2ScaffoldContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Step2Content(Modifier.padding(innerPadding))
    }

    /**
     * Step 1 takes a boolean, passed here as true, ahead of its two callbacks. Step 2 takes only
     * the two callbacks.
     */
    internal val step1Sample: @Composable () -> Unit = {
        TokenOnboardingStep1(true, {}, {})
    }

    /**
     * Hosts step1Sample in a Surface that fills the available size.
     */
    internal val step1SampleSurface: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = step1Sample)
    }

    internal val step2Sample: @Composable () -> Unit = {
        TokenOnboardingStep2({}, {})
    }

    /**
     * Mirrors step1SampleSurface, but hosts step2Sample.
     */
    internal val step2SampleSurface: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize(), content = step2Sample)
    }
}
