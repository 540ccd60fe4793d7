/*
 * Builds the two alert states of the captcha flow: a first prompt and a failure prompt. Both use
 * the same image key and a cancel button. Each takes three callbacks and wires them to the
 * primary, secondary and dismiss actions. Titles, messages and button labels are passed as
 * resource names through uiTextResource, so they are resolved later.
 */
package com.quasavio.ee.shared.core.presentation.security

import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.util.uiTextResource

fun AlertUiState.Companion.captchaAlertUiState(
    onOkClick: () -> Unit,
    onCancelClick: () -> Unit,
    onDismiss: () -> Unit,
): AlertUiState {
    return AlertUiState(
        imageKey = "img_hcaptcha_logo",
        title = uiTextResource("captcha_title"),
        message = uiTextResource("captcha_description"),
        primaryButtonText = uiTextResource("ok"),
        secondaryButtonText = uiTextResource("cancel"),
        onPrimaryClicked = onOkClick,
        onSecondaryClicked = onCancelClick,
        onDismissRequested = onDismiss
    )
}


/**
 * Differs from captchaAlertUiState only in its title, message and primary button resource names.
 */
fun AlertUiState.Companion.captchaErrorAlertUiState(
    onOkClick: () -> Unit,
    onCancelClick: () -> Unit,
    onDismiss: () -> Unit,
): AlertUiState {
    return AlertUiState(
        imageKey = "img_hcaptcha_logo",
        title = uiTextResource("forus_default_alert_title"),
        message = uiTextResource("captcha_failure_description"),
        primaryButtonText = uiTextResource("captcha_failure_confirm"),
        secondaryButtonText = uiTextResource("cancel"),
        onPrimaryClicked = onOkClick,
        onSecondaryClicked = onCancelClick,
        onDismissRequested = onDismiss
    )
}
