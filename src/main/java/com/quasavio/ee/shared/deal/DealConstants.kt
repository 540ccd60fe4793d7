/*
 * Groups deal constants, with Text holding key strings for messages.
 */
package com.quasavio.ee.shared.deal

object DealConstants {
    object Text {
        const val AcceptOfferErrorNotFound = "deal_accept_offer_error_not_found"
    }
}
