/*
 * Holds one snapshot of the scheduled-trip creation screen. It pairs the values to display with
 * callbacks that the screen invokes to change the date and time, the route or the ride reason.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.add

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState
import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress

/**
 * Every field has a default, so a bare instance is a valid empty state. Its category is null and
 * its callbacks do nothing until replaced.
 */
data class CreateScheduledTripUiState(
    val paymentMethods: PaymentMethodsUiState = PaymentMethodsUiState(),
    val dateTimeTitle: UiText = "".uiTextRaw(),
    val onDateTimeClick: () -> Unit = {},
    val route: CreateScheduledTripRoute = CreateScheduledTripRoute(),
    val category: CreateScheduledTripCategory? = null,
    val buttonState: CreateScheduledTripButtonState = CreateScheduledTripButtonState(),
    val changeDateTime: (Long) -> Unit = {},
    val changeRoute: (List<ScheduledAddress>) -> Unit = {},
    val onRideReasonConfirmed: (Long?, String?) -> Unit = { _, _ -> },
)
