/*
 * Identifier and title of the taxi company linked to a car.
 */
package com.quasavio.ee.shared.deal.domain.model

data class NeedCarTaxiCompany(
    val id: Long,
    val title: String
)
