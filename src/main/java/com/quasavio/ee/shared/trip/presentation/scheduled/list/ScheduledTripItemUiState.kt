/*
 * Display model for one row in the scheduled trip list. It holds preformatted texts, an optional
 * driver and payment details, and lambdas the row invokes when clicked.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.list

import com.quasavio.ee.shared.core.util.UiText

/**
 * The generated equals also compares the four callback fields.
 */
data class ScheduledTripItemUiState(
    val id: Long,
    val infoTitle: UiText?,
    val date: UiText,
    val time: UiText,
    val waypoints: List<String>,
    val category: ScheduledTripItemCategory,
    val driver: ScheduledTripItemDriver?,
    val paymentMethodIconKey: String?,
    val paymentMethod: UiText?,
    val editAllowed: Boolean,
    val onEditDateTimeClick: () -> Unit,
    val onEditWaypointsClick: () -> Unit,
    val onEditPaymentClick: () -> Unit,
    val onCancelClick: () -> Unit,
)
