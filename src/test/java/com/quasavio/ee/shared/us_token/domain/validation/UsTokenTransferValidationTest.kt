/*
 * Checks the static transfer-form validators: non-blank names, a plus-and-digits phone, a
 * six-digit PIN and an inclusive minimum amount.
 */
package com.quasavio.ee.shared.us_token.domain.validation

import com.quasavio.ee.shared.us_token.domain.validation.UsTokenTransferValidation as V
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UsTokenTransferValidationTest {

    @Test
    fun `recipient names only need to be non-blank`() {
        assertTrue(V.validateRecipientFirstname("Ann") && V.validateRecipientLastname("Lee"))
        assertFalse(V.validateRecipientFirstname(" ") || V.validateRecipientLastname(""))
    }

    @Test
    fun `a phone is a plus followed by digits only`() {
        assertTrue(V.validateRecipientPhone("+37255512345"))
        // Rejected in turn: a missing plus, an embedded space, and an empty string.
        assertFalse(V.validateRecipientPhone("37255512345") || V.validateRecipientPhone("+372 555") || V.validateRecipientPhone(""))
    }

    @Test
    fun `a PIN is exactly six digits`() {
        // A leading zero is allowed; only the length and the digits count.
        assertTrue(V.validatePinCode("012345"))
        assertFalse(V.validatePinCode("12345") || V.validatePinCode("1234567") || V.validatePinCode("12345a"))
    }

    @Test
    fun `an amount passes from the minimum up`() {
        assertTrue(V.validateAmount(5f, 5f) && V.validateAmount(5.5f, 5f))
        // Just under the 5f minimum fails, while the minimum itself passed above.
        assertFalse(V.validateAmount(4.99f, 5f))
    }
}
