/*
 * Time picker state: title, current hour and minute, and callbacks for selection or cancel.
 */
package com.quasavio.ee.shared.car_sharing.presentation.common

import com.quasavio.ee.shared.core.util.UiText

data class CarSharingTimePickerState(
    val title: UiText,
    val hour: Int,
    val minute: Int,
    val onTimeSelected: (Int, Int) -> Unit,
    val onCancelClicked: () -> Unit
)
