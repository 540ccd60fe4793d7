/*
 * Order contact that holds a phone number as a plain string.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

data class PhoneNumber(
    val value: String,
) : OrderContact()
