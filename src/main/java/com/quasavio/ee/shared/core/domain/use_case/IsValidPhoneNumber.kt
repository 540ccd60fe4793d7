/*
 * Accepts a country code of "+" followed by one or more digits, and a phone number of at least
 * four digits only.
 */
package com.quasavio.ee.shared.core.domain.use_case

class IsValidPhoneNumber {

    operator fun invoke(countryCode: String, phoneNumber: String): Boolean {

        return (countryCode.startsWith(prefix = "+") && countryCode.substring(1)
            .all { it.isDigit() }
                && countryCode.length > 1
                && phoneNumber.all { it.isDigit() }
                && phoneNumber.length > 3
                )
    }
}
