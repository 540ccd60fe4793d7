/*
 * Holds fallback values for Forus alert dialogs: a title colour and OK label read from the theme
 * and resources, a fallback image resource, a flat button elevation and a hidden close button.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R

object ForusAlertDialogDefaults {

    val titleColor
        @Composable
        get() = MaterialTheme.colors.secondary

    val primaryButtonText
        @Composable
        get() = stringResource(R.string.ok)

    val imageResId
        get() = R.drawable.img_alert_fallback

    /**
     * Every elevation state is zeroed, so the button stays flat even when pressed, hovered,
     * focused or disabled.
     */
    val buttonElevation: ButtonElevation
        @Composable
        get() = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp, disabledElevation = 0.dp, hoveredElevation = 0.dp, focusedElevation = 0.dp)

    val IsCloseButtonVisible
        get() = false

}
