package com.quasavio.ee.shared.core.domain.model

/**
 * An ISO 4217 currency: its code and, where one is known, its symbol.
 */
data class Currency(
    val code: String,
    val symbol: String?,
) {
    companion object {
        val none = Currency(code = "", symbol = null)

        private val symbols = mapOf("EUR" to "€", "USD" to "$", "GBP" to "£")

        fun forCodeOrNull(code: String): Currency? {
            val iso = code.uppercase()
            if (runCatching { java.util.Currency.getInstance(iso) }.isFailure) return null
            return Currency(code = iso, symbol = symbols[iso])
        }

        /**
         * Throws for a code that is no ISO 4217 currency.
         */
        fun forCode(code: String): Currency =
            requireNotNull(forCodeOrNull(code)) { "Unknown currency code: $code" }
    }
}
