/*
 * Checks the phone number and auth code validators, each invoked as a function. In these cases a
 * valid phone number has a plus followed only by digits as its code, and a local part of at least
 * four digits without spaces. An auth code is exactly four digits, a leading zero allowed.
 */
package com.quasavio.ee.shared.core.domain.use_case

import org.junit.Assert.assertEquals
import org.junit.Test

class CredentialValidationTest {

    @Test
    fun aPhoneNumberNeedsAPlusAndDigitsForTheCodeAndAtLeastFourDigits() {
        val valid = IsValidPhoneNumber()
        assertEquals(true, valid("+372", "5123"))
        assertEquals(false, valid("372", "51234567"))
        assertEquals(false, valid("+", "51234567"))
        assertEquals(false, valid("+3a2", "51234567"))
        assertEquals(false, valid("+372", "512"))
        assertEquals(false, valid("+372", "5123 4567"))
    }

    @Test
    fun anAuthCodeIsExactlyFourDigits() {
        val valid = IsValidAuthCode()
        assertEquals(true, valid("0123"))
        assertEquals(false, valid("123"))
        assertEquals(false, valid("12345"))
        assertEquals(false, valid("12a4"))
    }
}
