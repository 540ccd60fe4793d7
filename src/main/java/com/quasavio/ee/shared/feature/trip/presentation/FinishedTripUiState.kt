/*
 * Models everything the finished-trip screen renders as one immutable value, pairing display data
 * with the callbacks the screen invokes for calling, rating, custom tips and confirmation.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.trip.presentation.tips.TipsUiState

/**
 * Only tipsState has a default (null), so it is the one field a constructor call may omit.
 */
data class FinishedTripUiState(
    val title: UiText,
    val price: String?,
    val paymentMethodIconKey: String?,
    val paymentMethodTitle: UiText?,
    val driverId: Long?,
    val driverPhotoUrl: String?,
    val driverName: String?,
    val driverFavorite: Boolean,
    val driverPhoneNumber: String?,
    val displayCallDriver: Boolean,
    val tokensAmount: String?,
    val rating: Int,
    val tipsState: TipsUiState? = null,
    val onCallClick: () -> Unit,
    val onRate: (rating: Int) -> Unit,
    val onTipsCustomAmountClick: (amount: Float) -> Unit,
    val onConfirmClick: () -> Unit,
)
