/*
 * Holds one rent-length option's label, selection state and click callback for display.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.core.util.UiText

data class CarDetailsRentLength(
    val name: UiText,
    val isSelected: Boolean,
    val onClicked: () -> Unit,
)
