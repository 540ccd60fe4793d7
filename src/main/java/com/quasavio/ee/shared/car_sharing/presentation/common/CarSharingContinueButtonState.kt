/*
 * Continue button state, either clickable with a handler or loading; both variants expose the
 * button text.
 */
package com.quasavio.ee.shared.car_sharing.presentation.common

import com.quasavio.ee.shared.core.util.UiText

sealed interface CarSharingContinueButtonState {
    val text: UiText

    data class Enabled(
        override val text: UiText,
        val onClicked: () -> Unit
    ) : CarSharingContinueButtonState

    /**
     * No click callback exists in this state.
     */
    data class Loading(
        override val text: UiText
    ) : CarSharingContinueButtonState
}
