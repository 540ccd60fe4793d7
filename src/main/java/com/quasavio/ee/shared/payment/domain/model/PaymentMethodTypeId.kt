/*
 * Names the five payment method kinds as plain enum constants.
 */
package com.quasavio.ee.shared.payment.domain.model

enum class PaymentMethodTypeId {
    Cash, CardTerminal, CreditCard, Mobile, Contract;
}
