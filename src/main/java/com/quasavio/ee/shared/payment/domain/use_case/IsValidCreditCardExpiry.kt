package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.core.util.getCurrentLocalDate

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

class IsValidCreditCardExpiry {

    operator fun invoke(month: String, year: String): Boolean {
        // Check basic format and numeric
        val targetYear = year.toIntOrNull() ?: return false
        val targetMonth = month.toIntOrNull() ?: return false

        // Check month range
        if (targetMonth !in 1..12) return false

        val currentDate = getCurrentLocalDate()

        // Year must not be before current year and not after 3000
        if (targetYear < currentDate.year || targetYear > 3000) return false

        // Construct expiry date: End of the specified month
        val cardExpiry = LocalDate(targetYear, targetMonth, 1)
            .plus(1, DateTimeUnit.MONTH)
            .minus(1, DateTimeUnit.DAY)

        // cardExpiry is the month's last day, e.g. 2/2024 gives 2024-02-29. Because the check is
        // inclusive, a card is still accepted on that last day.
        return cardExpiry >= currentDate
    }
}
