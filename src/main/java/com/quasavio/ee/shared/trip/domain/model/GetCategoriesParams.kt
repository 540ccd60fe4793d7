/*
 * Bundles a ScheduledAddress route, a payment filter string, optional contract ids, an optional
 * bonus flag and an optional time.
 */
package com.quasavio.ee.shared.trip.domain.model

import kotlinx.datetime.LocalDateTime

data class GetCategoriesParams(
    val route: List<ScheduledAddress>,
    val paymentMethodFilter: String,
    val contractCompanyId: Long?,
    val contractGroupId: Long?,
    val useClientBonus: Boolean?,
    val scheduledAt: LocalDateTime?,
)
