package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Test

class CreditCardMasksTest {

    @Test
    fun numberMaskGroupsDigitsTruncatesAndKeepsTheCursorOnItsDigit() {
        val mask = CreditCardNumberMask(maxNumberLength = 16, spaceIndices = intArrayOf(4, 8, 12))
        val out = mask.filter(AnnotatedString("12345678123456789"))

        assertEquals("1234 5678 1234 5678", out.text.text)
        // After the 5th digit the cursor sits past one space; every caret position maps back.
        assertEquals(6, out.offsetMapping.originalToTransformed(5))
        for (offset in 0..16) {
            assertEquals(offset, out.offsetMapping.transformedToOriginal(out.offsetMapping.originalToTransformed(offset)))
        }
    }

    @Test
    fun expiryMaskPutsTheSlashAfterTheMonthAndKeepsFourDigits() {
        val mask = ExpiryDateMask()

        assertEquals("1", mask.filter(AnnotatedString("1")).text.text)
        val out = mask.filter(AnnotatedString("102455"))
        assertEquals("10/24", out.text.text)
        // A caret after the month moves past the slash; every caret position maps back.
        assertEquals(3, out.offsetMapping.originalToTransformed(2))
        for (offset in 0..4) {
            assertEquals(offset, out.offsetMapping.transformedToOriginal(out.offsetMapping.originalToTransformed(offset)))
        }
    }
}
