/*
 * Checks that `Category.toUiState` prints prices with one decimal followed by the currency symbol,
 * or by the code when the symbol is null. A busy category is expected to show "-" with no old
 * price and to be non-requestable. The default locale is set to US so the decimal separator is a
 * dot, and it is restored in `finally`.
 */
package com.quasavio.ee.shared.trip.presentation.categories

import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.categories.domain.model.CategoryTariff
import com.quasavio.ee.shared.categories.domain.model.CategoryType
import com.quasavio.ee.shared.core.domain.model.Currency
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoryPriceFormattingTest {
    @Test
    fun `price has one decimal and the currency symbol or code, and a busy category shows no price`() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            // The fixed price 12.34 is expected as "12.3" while `priceRaw` keeps 12.34. The full
            // price 15 becomes the old price "15.0".
            fun ui(busy: Boolean = false, autoSearchAlways: Boolean = false, currency: Currency = Currency("EUR", "€")) =
                Category(1, "kids", CategoryType.Other, "Kids", null, 0, 3f, null,
                    CategoryTariff(1, fixedPrice = 12.34f, fullPrice = 15f, currency = currency), autoSearchAlways, false, busy)
                    .toUiState(false, CategoryUiState.RelativePosition.CENTER) {}

            val free = ui()
            assertEquals(listOf("12.3 €", "15.0 €", 12.34f, true), listOf(free.price, free.oldPrice, free.priceRaw, free.requestable))
            assertEquals("12.3 XYZ", ui(currency = Currency("XYZ", null)).price)
            val busy = ui(busy = true)
            assertEquals(listOf("-", null, false), listOf(busy.price, busy.oldPrice, busy.requestable))
            // With `autoSearchAlways` set, a busy category still shows its price.
            assertEquals("12.3 €", ui(busy = true, autoSearchAlways = true).price)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
