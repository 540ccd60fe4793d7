package com.quasavio.ee.presentation.activetrip

import androidx.compose.runtime.Composable
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.trip.ui.tips.TipsOnboardingButton

internal object ComposableSingletonsShortInfoCellKt {
    internal val tipsOnboardingButton: @Composable () -> Unit = {
        TipsOnboardingButton()
    }

    /**
     * Themed version of tipsOnboardingButton; ShortInfoCell mounts this one in its tips container.
     */
    internal val themedTipsOnboardingButton: @Composable () -> Unit = {
        ForusTheme(
            ComposableSingletonsShortInfoCellKt.tipsOnboardingButton
        )
    }
}
