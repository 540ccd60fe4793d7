/*
 * Bundles the text, image URLs, visibility flags and click callbacks for an active trip's detail
 * view into one immutable value, with tip details held in a nested TipsUiState.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.trip.presentation.tips.TipsUiState

/**
 * All properties have defaults, so a bare constructor call gives an empty state whose callbacks do
 * nothing.
 */
data class ActiveTripFullInfoUiState(
    val category: String? = null,
    val carInfo: String = "",
    val carPhotoUrl: String? = null,
    val eta: String? = null,
    val driverName: String? = null,
    val driverPhotoUrl: String? = null,
    val driverLanguageIcons: List<String> = emptyList(),
    val driverFavorite: Boolean = false,
    val destination: String = "",
    val price: String? = null,
    val tokensAmount: String? = null,
    val comment: String? = null,
    val tipsState: TipsUiState? = null,
    val cancelVisible: Boolean = false,
    val shareVisible: Boolean = false,
    val onCallClick: () -> Unit = {},
    val onMessageClick: () -> Unit = {},
    val onToggleFavorite: () -> Unit = {},
    val onDestinationClick: () -> Unit = {},
    val onTipsCustomAmountClick: (Float) -> Unit = {},
    val onCancelClick: () -> Unit = {},
    val onShareClick: () -> Unit = {},
)
