/*
 * Bundles the three callbacks through which a captcha screen reports its outcome.
 */
package com.quasavio.ee.shared.core.presentation.security

data class CaptchaUiState(
    val onValidated: (String) -> Unit,
    val onFailed: (String) -> Unit,
    val onCancelled: () -> Unit,
)
