package com.quasavio.ee.presentation.activetrip

import androidx.compose.runtime.Composable
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.trip.ui.tips.TipsOnboardingButton

internal object ComposableSingletonsShortInfoCellKt {
    internal val lambda1: @Composable () -> Unit = {
        TipsOnboardingButton()
    }

    /**
     * Themed version of lambda1; ShortInfoCell mounts this one in its tips container.
     */
    internal val lambda2: @Composable () -> Unit = {
        ForusTheme(
            ComposableSingletonsShortInfoCellKt.lambda1
        )
    }
}
