/*
 * Wraps the analytics sender so payment code can report a card being added or a payment method
 * changing by passing plain strings, each call building and sending one payment event.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.payment_analytics.PaymentEvents

class PaymentAnalyticsUseCase(private val sender: AnalyticsSender) {
    fun sendCardAddedEvent(expiryDate: String, cardType: String) {
        sender.sendEvent(PaymentEvents.CardAdded(expiryDate, cardType))
    }

    fun sendPaymentMethodChangedEvent(paymentMethod: String) {
        sender.sendEvent(PaymentEvents.PaymentMethodChanged(paymentMethod))
    }
}
