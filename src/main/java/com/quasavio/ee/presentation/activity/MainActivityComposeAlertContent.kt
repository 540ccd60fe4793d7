/*
 * Shows a themed alert dialog with the app logo, the app name as its title and the given message.
 * Pressing the primary button asks the activity to remove the alert.
 */
package com.quasavio.ee.presentation.activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.theme.ForusTheme

internal class MainActivityComposeAlertContent(
    private val message: String,
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        ForusTheme {
            ForusAlertDialog(
                imageResId = R.drawable.img_app_logo,
                title = stringResource(R.string.app_name),
                message = message,
                onPrimaryClick = { activity.removeComposeAlert() },
            )
        }
    }
}
