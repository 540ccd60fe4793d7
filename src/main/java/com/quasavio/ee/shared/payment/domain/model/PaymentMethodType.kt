/*
 * Models each kind of payment method as a closed set of data classes that all carry an id, flag
 * and filter, so a when over PaymentMethodType can cover every case without an else branch.
 */
package com.quasavio.ee.shared.payment.domain.model

sealed class PaymentMethodType {
    abstract val id: Int
    abstract val flag: String
    abstract val filter: String

    data class Cash(override val id: Int, override val flag: String, override val filter: String) :
        PaymentMethodType()

    data class CardTerminal(
        override val id: Int,
        override val flag: String,
        override val filter: String,
    ) : PaymentMethodType()

    /**
     * Only this variant points at a stored card, by cardId plus the last four digits kept as text.
     */
    data class CreditCard(
        override val id: Int,
        override val flag: String,
        override val filter: String,
        val cardId: Long,
        val lastFourDigits: String
    ) : PaymentMethodType()

    data class Mobile(
        override val id: Int,
        override val flag: String,
        override val filter: String,
        val provider: String?,
    ) : PaymentMethodType()

    data class Contract(
        override val id: Int,
        override val flag: String,
        override val filter: String,
        val contractCompanyId: Long,
        val contractGroupId: Long?,
    ) : PaymentMethodType()
}
