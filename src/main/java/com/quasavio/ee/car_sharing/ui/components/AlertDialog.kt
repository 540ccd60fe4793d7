/*
 * Adapts a car-sharing alert state to the shared ForusAlertDialog by resolving its image key to a
 * drawable id and its text fields to strings.
 */
package com.quasavio.ee.car_sharing.ui.components

import androidx.compose.runtime.Composable
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingAlertState

@Composable
internal fun AlertDialog(state: CarSharingAlertState) = ForusAlertDialog(
    imageResId = state.imageKey.getDrawableResId(),
    title = state.title.getStringOrEmpty(),
    message = state.message.getStringOrEmpty(),
    primaryButtonText = state.primaryButtonText.getStringOrEmpty(),
    secondaryButtonText = state.secondaryButtonText.getStringOrEmpty(),
    isCloseButtonVisible = state.isCloseButtonVisible,
    onPrimaryClick = state.onPrimaryClicked,
    onSecondaryClick = state.onSecondaryClicked,
    onDismissRequest = state.onDismissRequested
)
