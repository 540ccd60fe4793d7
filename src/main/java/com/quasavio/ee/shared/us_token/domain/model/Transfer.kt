/*
 * Describes a transfer of an amount to a recipient identified by name and phone number.
 */
package com.quasavio.ee.shared.us_token.domain.model

/**
 * When no id is given, it defaults to NEW_ID.
 */
data class Transfer(
    val id: String = NEW_ID,
    val recipientFirstname: String,
    val recipientLastname: String,
    val recipientPhoneNumber: String,
    val amount: Float
) {
    companion object {
        const val NEW_ID = "new"
    }

    /**
     * Prints only the id and amount, leaving out the recipient's names and phone number.
     */
    override fun toString(): String {
        return "Transfer(id='$id', amount=$amount)"
    }
}
