/*
 * One-off signals from the need screen; only an appearing offer carries data, which is its id.
 */
package com.quasavio.ee.shared.deal.presentation

sealed interface NeedUiEvent {

    object OnNeedReady : NeedUiEvent

    object OnNeedCanceled : NeedUiEvent

    class OnOfferAppeared(val id: Long) : NeedUiEvent

    object OnOfferAccepted : NeedUiEvent
}
