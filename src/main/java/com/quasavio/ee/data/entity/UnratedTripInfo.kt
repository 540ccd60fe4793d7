/*
 * Carries an unrated trip's required id plus a nullable price, payment method details and tips.
 */
package com.quasavio.ee.data.entity

data class UnratedTripInfo(
    val id: Long,
    val price: Float?,
    val payment_method_id: Int?,
    val payment_flag: String?,
    val payment_method_title: String?,
    val paymentMethodIconUrl: String?,
    val tips: Float?
)
