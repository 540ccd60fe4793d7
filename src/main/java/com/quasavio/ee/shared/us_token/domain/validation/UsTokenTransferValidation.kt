package com.quasavio.ee.shared.us_token.domain.validation

object UsTokenTransferValidation {

    /**
     * Validates a first name.
     * @param value the first name to validate
     * @return whether the name is non-blank
     */
    fun validateRecipientFirstname(value: String): Boolean {
        return value.isNotBlank()
    }

    /**
     * Validates a last name.
     * @param value the last name to validate
     * @return whether the name is non-blank
     */
    fun validateRecipientLastname(value: String): Boolean {
        return value.isNotBlank()
    }

    /**
     * Validates a phone number in international format.
     * Expected format: starts with '+' followed by digits only.
     * @param value the phone number to validate
     * @return whether the phone number is in valid international format
     */
    fun validateRecipientPhone(value: String): Boolean {
        // At least one digit must follow the "+". Any Unicode digit
        // counts, and no length limit is applied.
        return value.isNotBlank() && value.startsWith("+") && value.length > 1 && value.drop(1).all { it.isDigit() }
    }

    /**
     * Validates a 6-digit PIN code.
     * @param value the PIN code to validate
     * @return whether it contains exactly 6 digits
     */
    fun validatePinCode(value: String): Boolean {
        // Length counts UTF-16 chars, so six non-ASCII Unicode digits also pass.
        return value.length == 6 && value.all { it.isDigit() }
    }

    /**
     * Validates a transfer amount against a minimum threshold.
     * @param value the amount to validate
     * @param minValue the minimum allowed amount
     * @return whether the amount meets the minimum
     */
    fun validateAmount(value: Float, minValue: Float): Boolean {
        // Inclusive, so 5.0 with minValue 5.0 passes. A NaN value or minimum always fails.
        return value >= minValue
    }
}
