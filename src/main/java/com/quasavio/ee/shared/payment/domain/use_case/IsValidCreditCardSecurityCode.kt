/*
 * A code passes only if it is non-blank, all digits and exactly the card type's securityCodeLength
 * long.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.payment.domain.model.CreditCardType

class IsValidCreditCardSecurityCode {
    operator fun invoke(securityCode: String, cardType: CreditCardType): Boolean {
        securityCode.takeIf { it.isNotBlank() }?.takeIf { sc -> sc.all { it.isDigit() } }?.let { sc ->
            return sc.length == cardType.securityCodeLength
        }
        return false
    }
}
