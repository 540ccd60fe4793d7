package com.quasavio.ee.trip.ui.tips

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.components.button.SecondaryButton
import com.quasavio.ee.trip.R

/**
 * The "Add a tip" pill shown on the active trip before the driver has been tipped. It takes no
 * click of its own: the view that hosts it handles taps.
 */
@Composable
fun TipsOnboardingButton() {
    SecondaryButton(
        text = stringResource(com.quasavio.ee.core_ui.R.string.tips_buttons_title),
        leadingIconId = R.drawable.ic_tip_24,
    )
}
