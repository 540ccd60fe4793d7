package com.quasavio.ee.shared.deal.domain.model

/**
 * Both fields are required here, while NeedCar holds the whole company as optional.
 */
internal data class NeedCarTaxiCompany(
    val id: Long,
    val title: String
)
