/*
 * Describes one waypoint row for display: its text field, flags for control visibility, an
 * optional Waypoint, and the callbacks the row invokes.
 */
package com.quasavio.ee.shared.feature.location.presentation.trip_route

import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.feature.location.domain.model.Waypoint

data class WaypointUiModel(
    val id: Long,
    val textFieldState: TextFieldUiState,
    val active: Boolean = false,
    val removeBtnVisible: Boolean = false,
    val addBtnVisible: Boolean = false,
    val reorderVisible: Boolean = false,
    val disabled: Boolean = false,
    val data: Waypoint? = null,
    val isConfirmed : Boolean = false,
    val onRemoveClicked: () -> Unit,
    val onAddClicked: () -> Unit,
    val makeActive: () -> Unit
)
