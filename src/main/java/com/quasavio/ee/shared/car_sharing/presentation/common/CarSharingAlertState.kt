/*
 * Holds everything a car sharing alert needs: an image key, title and message texts, two button
 * labels, close-button visibility, and three callbacks.
 */
package com.quasavio.ee.shared.car_sharing.presentation.common

import com.quasavio.ee.shared.core.util.UiText

data class CarSharingAlertState(
    val imageKey: String,
    val title: UiText,
    val message: UiText,
    val primaryButtonText: UiText,
    val secondaryButtonText: UiText,
    val isCloseButtonVisible: Boolean = false,
    val onPrimaryClicked: () -> Unit,
    val onSecondaryClicked: () -> Unit,
    val onDismissRequested: () -> Unit
)
