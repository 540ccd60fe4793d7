/*
 * Completion dialog with a fixed image and title and no message, calling onOkClick on the primary
 * action.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.quasavio.ee.core_ui.R

@Composable
fun OnboardingDoneAlertDialog(
    onOkClick: () -> Unit
) {

    // The cast gives the null message the type String?.
    ForusAlertDialog(
        imageResId = R.drawable.img_done,
        title = stringResource(id = R.string.common_onboarding_done_alert_title),
        message = null as String?,
        onPrimaryClick = onOkClick
    )
}
