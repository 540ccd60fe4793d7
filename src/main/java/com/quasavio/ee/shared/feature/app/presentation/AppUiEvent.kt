package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.util.UiText

/**
 * Represents UI-related events that can be triggered by the [AppViewModel].
 */
sealed interface AppUiEvent {

    /**
     * Represents a general error event.
     *
     * @property message The error message to be displayed to the user.
     */
    class OnError(val message: UiText) : AppUiEvent

    /**
     * Indicates that a promo code has been applied.
     */
    object OnPromoCodeApplied : AppUiEvent

    /**
     * Indicates that the user's session has been terminated.
     */
    object OnSessionTerminated : AppUiEvent
}
