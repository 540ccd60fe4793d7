/*
 * Immutable snapshot of rows, selected id, submit availability and the view's click callbacks.
 */
package com.quasavio.ee.shared.trip.presentation.ride_reason

data class RideReasonUiState(
    val loading: Boolean,
    val items: List<RideReasonUiModel>,
    val checkedItemId: Long?,
    val submitEnabled: Boolean,
    val onReasonClick: (RideReasonUiModel) -> Unit,
    val onSubmitClick: () -> Unit,
)
