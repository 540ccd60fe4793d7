/*
 * Starts the captcha screen for result and turns its outcome into exactly one call on the state: a
 * token gives onValidated, an error gives onFailed, a cancel with no extras gives onCancelled.
 */
package com.quasavio.ee.core_ui.security

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.quasavio.ee.shared.core.presentation.security.CaptchaUiState

/**
 * Launches [HCaptchaActivity] whenever [state] changes and forwards the result
 * back through the state's callbacks.
 */
@Composable
fun HCaptchaOverlay(state: CaptchaUiState) {
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                val token = result.data?.let { with(HCaptchaActivity) { it.extractToken() } }
                // A success result that carries no token is reported as a failure with an empty
                // message, not as a validation.
                if (token != null) state.onValidated(token) else state.onFailed("")
            }
            Activity.RESULT_CANCELED -> {
                // On cancel, an error extra means the captcha failed rather than being dismissed
                // by the user.
                val error = result.data?.let { with(HCaptchaActivity) { it.extractError() } }
                if (error != null) state.onFailed(error) else state.onCancelled()
            }
            else -> Unit
        }
    }

    val context = LocalContext.current

    // Keyed on state, so recomposition with the same instance does not relaunch; a new instance
    // does.
    LaunchedEffect(state) {
        launcher.launch(HCaptchaActivity.launcherIntent(context))
    }
}
