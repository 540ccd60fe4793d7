/*
 * Checks how formattedTokens turns a float balance into text, cutting extra decimals rather than
 * rounding.
 */
package com.quasavio.ee.shared.us_token.presentation

import com.quasavio.ee.shared.us_token.presentation.UsTokenUiState.Companion.formattedTokens
import org.junit.Assert.assertEquals
import org.junit.Test

class UsTokenUiStateTest {

    @Test
    fun `a balance shows its whole cents and cuts further decimals off`() {
        // The stored float is just under 1.3, yet shows "1.30", so it is not read as 1.29.
        assertEquals("1.30", formattedTokens(1.3f)) // 1.2999999...
        assertEquals("100.3", formattedTokens(100.3f))
        assertEquals("1.29", formattedTokens(1.299f))
        // With shortening, 123.49 keeps one decimal and is cut, not rounded up; noShortening keeps
        // both.
        assertEquals("123.4", formattedTokens(123.49f))
        assertEquals("123.49", formattedTokens(123.49f, noShortening = true))
    }
}
