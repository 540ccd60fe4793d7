/*
 * Date picker state: nullable selected date, optional title and bounds, a selection callback
 * taking a Long and a Boolean, and a cancel callback.
 */
package com.quasavio.ee.shared.car_sharing.presentation.common

import com.quasavio.ee.shared.core.util.UiText

data class CarSharingDatePickerState(
    val title: UiText? = null,
    val selectedDateMillis: Long?,
    val minAllowedDateMillis: Long? = null,
    val maxAllowedDateMillis: Long? = null,
    val onDateSelected: (Long, Boolean) -> Unit,
    val onCancelClicked: () -> Unit
)
