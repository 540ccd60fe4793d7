/*
 * Car details in which both photo URLs and the taxi company may be absent.
 */
package com.quasavio.ee.shared.deal.domain.model

data class NeedCar(
    val photoSmallUrl: String?,
    val photoMediumUrl: String?,
    val taxiCompany: NeedCarTaxiCompany?
)
