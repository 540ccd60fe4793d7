package com.quasavio.ee.shared.core.presentation.security

import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.util.uiTextResource

/**
 * Builds the prompt shown before a captcha. The logo and all texts are given by resource name, not
 * resource id.
 */
fun AlertUiState.Companion.captchaAlertUiState(
    onOkClick: () -> Unit,
    onCancelClick: () -> Unit,
    onDismiss: () -> Unit,
): AlertUiState {
    return AlertUiState(
        titleDrawable = "img_hcaptcha_logo",
        title = uiTextResource("captcha_title"),
        description = uiTextResource("captcha_description"),
        okButtonText = uiTextResource("ok"),
        cancelText = uiTextResource("cancel"),
        onOkClick = onOkClick,
        onCancelClick = onCancelClick,
        onDismiss = onDismiss
    )
}


/**
 * Same layout as the captcha prompt, but with failure texts and a failure-specific confirm button
 * label.
 */
fun AlertUiState.Companion.captchaErrorAlertUiState(
    onOkClick: () -> Unit,
    onCancelClick: () -> Unit,
    onDismiss: () -> Unit,
): AlertUiState {
    return AlertUiState(
        titleDrawable = "img_hcaptcha_logo",
        title = uiTextResource("forus_default_alert_title"),
        description = uiTextResource("captcha_failure_description"),
        okButtonText = uiTextResource("captcha_failure_confirm"),
        cancelText = uiTextResource("cancel"),
        onOkClick = onOkClick,
        onCancelClick = onCancelClick,
        onDismiss = onDismiss
    )
}
