package com.quasavio.ee.shared.payment.domain.model

enum class CreditCardType(
    val regex: Regex,
    val minCardLength: Int,
    val maxCardLength: Int,
    val securityCodeLength: Int
) {
    /**
     * Declaration order matters because forCardNumber returns the first type whose regex fully
     * matches. That is why Discover's 622 wins over UnionPay's 62.
     */
    Visa(
        Regex("^4\\d*"),
        minCardLength = 16,
        maxCardLength = 16,
        securityCodeLength = 3
    ),
    Mastercard(
        Regex("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[0-1]|2720)\\d*"),
        minCardLength = 16,
        maxCardLength = 16,
        securityCodeLength = 3
    ),
    Discover(
        Regex("^(6011|65|64[4-9]|622)\\d*"),
        minCardLength = 16,
        maxCardLength = 19,
        securityCodeLength = 3
    ),
    Amex(
        Regex("^3[47]\\d*"),
        minCardLength = 15,
        maxCardLength = 15,
        securityCodeLength = 4
    ),
    DinersClub(
        Regex("^(36|38|30[0-5])\\d*"),
        minCardLength = 14,
        maxCardLength = 14,
        securityCodeLength = 3
    ),
    Jcb(
        Regex("^35\\d*"),
        minCardLength = 16,
        maxCardLength = 16,
        securityCodeLength = 3
    ),
    Maestro(
        Regex("^(5018|5020|5038|5043|5[6-9]|6020|6304|6703|6759|676[1-3])\\d*"),
        minCardLength = 12,
        maxCardLength = 19,
        securityCodeLength = 3
    ),
    UnionPay(
        Regex("^62\\d*"),
        minCardLength = 16,
        maxCardLength = 19,
        securityCodeLength = 3
    ),
    Hiper(
        Regex("^637(095|568|599|609|612)\\d*"),
        minCardLength = 16,
        maxCardLength = 16,
        securityCodeLength = 3
    ),
    HiperCard(
        Regex("^606282\\d*"),
        minCardLength = 16,
        maxCardLength = 16,
        securityCodeLength = 3
    ),
    /**
     * Matches any digit string, so it catches everything earlier types miss and must stay last.
     */
    Unknown(
        Regex("\\d+"),
        minCardLength = 12,
        maxCardLength = 19,
        securityCodeLength = 3
    );

    // Positions at which a formatted card number gets a space
    val spaceIndices: IntArray
        get() = when (this) {
            // Amex and Diners Club split at 4 and 10, while other types use groups of four.
            Amex -> AMEX_SPACE_INDICES
            DinersClub -> DINERS_CLUB_SPACE_INDICES
            else -> DEFAULT_SPACE_INDICES
        }

    /**
     * The digit check runs first, which keeps isLuhnValid from throwing here.
     */
    fun validate(cardNumber: String): Boolean {
        // Reject blank card numbers and those containing non-digit characters
        if (cardNumber.isBlank() || cardNumber.any { !it.isDigit() }) {
            return false
        }

        // Check if the card number length falls within the specified range
        if (cardNumber.length !in minCardLength..maxCardLength) {
            return false
        }

        // Check if the card number matches the card type regex pattern
        if (!regex.matches(cardNumber)) {
            return false
        }

        // Confirm the card number passes the Luhn checksum
        return isLuhnValid(cardNumber)
    }

    companion object {

        private val AMEX_SPACE_INDICES = intArrayOf(4, 10)

        private val DINERS_CLUB_SPACE_INDICES = intArrayOf(4, 10)

        private val DEFAULT_SPACE_INDICES = intArrayOf(4, 8, 12)

        /**
         * Empty or non-digit input matches no regex and yields Unknown.
         */
        fun forCardNumber(number: String): CreditCardType {
            for (type in values()) {
                if (type.regex.matches(number)) {
                    return type
                }
            }
            return Unknown
        }

        /**
         * Throws IllegalArgumentException on any non-digit, and an empty string sums to 0 and
         * returns true.
         */
        fun isLuhnValid(cardNumber: String): Boolean {
            var sumOfOddDigits = 0
            var sumOfEvenDigits = 0

            val reversedCardNumber = cardNumber.reversed()
            for (i in reversedCardNumber.indices) {
                val ch = reversedCardNumber[i]
                require(ch.isDigit()) { "Not a digit: '$ch'" }

                val digit = ch.digitToIntOrNull() ?: -1
                // Index 0 is the rightmost digit, the check digit, which is never doubled. A
                // doubled 7 gives 14, added as 7/5 + 14%10 = 1 + 4 = 5.
                if (i % 2 == 0) {
                    sumOfOddDigits += digit
                } else {
                    // Double the digit and add the digits of the result.
                    sumOfEvenDigits += digit / 5 + digit * 2 % 10
                }
            }

            // Calculate the total sum of odd and even digits.
            val totalSum = sumOfOddDigits + sumOfEvenDigits

            // Check whether the total sum is divisible by 10.
            // If it is divisible by 10, the card number is valid.
            return totalSum % 10 == 0
        }
    }
}
