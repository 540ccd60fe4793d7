/*
 * Error-styled alert dialog that fills in defaults from resources and the theme, then passes every
 * argument unchanged to ForusAlertDialog; a preview renders it with those defaults.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.annotation.DrawableRes
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.ForusTheme

/**
 * Defaults are resolved at composition from string resources and MaterialTheme, so only
 * onPrimaryClicked is required; secondaryButtonText stays null unless a caller gives one.
 */
@Composable
fun ForusErrorAlertDialog(
    @DrawableRes imageResId: Int = R.drawable.img_oops,
    title: String = stringResource(R.string.forus_default_alert_title),
    titleColor: Color = MaterialTheme.colors.secondary,
    message: String = stringResource(R.string.forus_default_alert_message),
    primaryButtonText: String = stringResource(R.string.ok),
    secondaryButtonText: String? = null,
    onPrimaryClicked: () -> Unit,
    onSecondaryClicked: () -> Unit = {}
){
    // Names change here: onPrimaryClicked becomes onPrimaryClick and onSecondaryClicked becomes
    // onSecondaryClick.
    ForusAlertDialog(
        imageResId = imageResId,
        title = title,
        titleColor = titleColor,
        message = message,
        primaryButtonText = primaryButtonText,
        secondaryButtonText = secondaryButtonText,
        onPrimaryClick = onPrimaryClicked,
        onSecondaryClick = onSecondaryClicked
    )
}

@Preview
@Composable
fun ForusErrorAlertDialogPreview() {
    // Only the two callbacks are given, as empty lambdas, so every other default shows.
    ForusTheme {
        ForusErrorAlertDialog(
            onPrimaryClicked = {},
            onSecondaryClicked = {}
        )
    }
}
