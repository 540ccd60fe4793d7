/*
 * Draws one alert-dialog action as a ForusButton with a flat resting elevation and a
 * ForusButtonText label, and a background colour the caller picks that falls back to the theme's
 * primary colour.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusButtonDefaults
import com.quasavio.ee.core_ui.components.button.ForusButtonText

@Composable
fun ForusAlertDialogButton(
    text: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colors.primary,
    onClick: () -> Unit,
) {
    // Only the resting elevation is set to zero here; pressed and other states keep the
    // ButtonDefaults values.
    ForusButton(
        onClick = onClick,
        modifier = modifier,
        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp),
        colors = ForusButtonDefaults.buttonColors(backgroundColor = backgroundColor),
    ) {
        ForusButtonText(text = text)
    }
}
