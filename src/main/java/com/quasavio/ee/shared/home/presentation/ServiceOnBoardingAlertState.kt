/*
 * Holds an onboarding alert's image key, title, message, two button labels, and separate callbacks
 * for continue and close.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.core.util.UiText

data class ServiceOnBoardingAlertState(
    val type: HomeServiceType,
    val image: String,
    val title: UiText,
    val message: UiText,
    val positiveButtonText: UiText,
    val negativeButtonText: UiText,
    val onContinueClicked: () -> Unit,
    val onCloseClicked: () -> Unit,
)
