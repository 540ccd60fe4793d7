/*
 * Turns a numeric payment method id into the title text for that method.
 */
package com.quasavio.ee.shared.core.util

import com.quasavio.ee.shared.core.Strings

object PaymentUtils {

    /**
     * Ids 0 to 4 map to the PM_ keys in order; any other id, such as 5 or -1, returns null.
     */
    fun makePaymentMethodTitle(paymentMethodId: Int): UiText? {
        return when (paymentMethodId) {
            0 -> uiTextResource(Strings.PM_CASH)
            1 -> uiTextResource(Strings.PM_CARD_TERMINAL)
            2 -> uiTextResource(Strings.PM_CREDIT_CARD)
            3 -> uiTextResource(Strings.PM_CONTRACT)
            4 -> uiTextResource(Strings.PM_MOBILE)
            else -> null
        }
    }

}
