/*
 * Describes one promo campaign row for display: formatted text and status flags alongside the raw
 * PromoCampaign, plus callbacks to activate or remove it.
 */
package com.quasavio.ee.shared.promo.presentation

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.promo.domain.entity.PromoCampaign

data class PromoItemUiState(
    val id: Long,
    val iconUrl: String?,
    val title: String,
    val description: String?,
    val validUntilText: UiText?,
    val isActive: Boolean,
    val isExpired: Boolean,
    val data: PromoCampaign,
    val activate: () -> Unit,
    val remove: () -> Unit
)
