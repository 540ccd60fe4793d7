/*
 * Plain JUnit tests of two core UI helpers. DefaultSelectableDates allows both bounds of its range
 * and any year the range touches. asAnnotatedString keeps the text and tags only the first match
 * of the link.
 */
package com.quasavio.ee.core_ui

import com.quasavio.ee.core_ui.dialog.DefaultSelectableDates
import com.quasavio.ee.core_ui.util.asAnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreUiRulesTest {
    @Test
    fun selectableDatesIncludeBothBoundsAndPartlyCoveredYears() {
        val min = 1718409600000L // 2024-06-15T00:00Z
        val max = 1735603200000L // 2024-12-31T00:00Z
        val dates = DefaultSelectableDates(min, max)
        assertTrue(dates.isSelectableDate(min))
        assertTrue(dates.isSelectableDate(max))
        // A range one millisecond outside either bound is already rejected, so both bounds are
        // inclusive.
        assertFalse(dates.isSelectableDate(min - 1))
        assertFalse(dates.isSelectableDate(max + 1))
        assertTrue(dates.isSelectableYear(2024))
        assertFalse(dates.isSelectableYear(2025))
    }

    @Test
    fun onlyTheFirstMatchOfTheLinkIsTagged() {
        val text = "Read Terms and Terms".asAnnotatedString(link = "Terms", tag = "url", annotation = "https://t")
        assertEquals("Read Terms and Terms", text.text)
        val tags = text.getStringAnnotations("url", 0, text.length)
        assertEquals(1, tags.size)
        // The first "Terms" starts after the five characters "Read " and spans five, so it covers
        // 5 up to 10, end exclusive.
        assertEquals(5 to 10, tags[0].start to tags[0].end)
        // Text without the link gives no annotation at all.
        assertTrue("No link here".asAnnotatedString("Terms", "url", "x").getStringAnnotations("url", 0, 12).isEmpty())
    }
}
