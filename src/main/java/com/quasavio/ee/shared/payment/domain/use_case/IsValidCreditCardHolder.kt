/*
 * Rejects blank holder names and names made only of digits, whitespace or hyphens.
 */
package com.quasavio.ee.shared.payment.domain.use_case

class IsValidCreditCardHolder {

    private val sensitiveDataRegex = "^[\\d\\s-]+$".toRegex()

    operator fun invoke(holder: String): Boolean {
        return holder.isNotBlank() && !sensitiveDataRegex.matches(holder)
    }
}
