/*
 * Holds one tip option's title, amount and whether it is custom.
 */
package com.quasavio.ee.shared.trip.presentation.tips

import com.quasavio.ee.shared.core.util.UiText

data class TipsButtonUiState(val id: Int, val title: UiText, val isCustom: Boolean, val amount: Float)
