/*
 * Draws a full-width continue button whose action and content follow the
 * CarSharingContinueButtonState variant. The button is always drawn as enabled. Taps reach
 * onClicked only when the state is Enabled, and in any other variant they are ignored. In the
 * Loading variant a small spinner appears before the label, and the label text comes from the
 * state in every variant.
 */
package com.quasavio.ee.car_sharing.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusButtonText
import com.quasavio.ee.core_ui.theme.zombieGrey50
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingContinueButtonState

@Composable
fun ContinueButton(
    state: CarSharingContinueButtonState,
) {
    ForusButton(
        onClick = {
            if (state is CarSharingContinueButtonState.Enabled) {
                state.onClicked()
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        enabled = true,
    ) {
        if (state is CarSharingContinueButtonState.Loading) {
            // The two padding calls stack, giving 8dp plus 4dp of space before the text around a
            // 16dp spinner.
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .padding(4.dp)
                    .size(16.dp),
                strokeWidth = 1.5.dp,
                strokeCap = StrokeCap.Round,
                color = zombieGrey50
            )
        }

        ForusButtonText(
            text = state.text.getStringOrEmpty(),
        )
    }
}
