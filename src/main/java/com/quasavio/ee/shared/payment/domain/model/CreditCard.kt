/*
 * Plain holder of card details, with every field kept as an unparsed string.
 */
package com.quasavio.ee.shared.payment.domain.model

class CreditCard(
    val number: String,
    val holder: String,
    val expMonth: String,
    val expYear: String,
    val cvc: String,
)
