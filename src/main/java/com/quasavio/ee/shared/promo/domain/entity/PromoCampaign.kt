/*
 * Describes one promo campaign; its description, icon URL and expiry date may be absent.
 */
package com.quasavio.ee.shared.promo.domain.entity

import kotlinx.datetime.LocalDate

data class PromoCampaign(
    val id: Long,
    val title: String,
    val description: String?,
    val iconUrl: String?,
    val expireAt: LocalDate?,
    val isActive: Boolean,
    val isExpired: Boolean
)
