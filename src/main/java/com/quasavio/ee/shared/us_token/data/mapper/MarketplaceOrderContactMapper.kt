/*
 * Maps API contact entries to domain contacts, keeping only phone numbers.
 */
package com.quasavio.ee.shared.us_token.data.mapper

import com.quasavio.ee.shared.us_token.data.api.dto.OrderContactsDTO
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OrderContact
import com.quasavio.ee.shared.us_token.domain.model.marketplace.PhoneNumber

/**
 * Returns null for every type except the phone-number constant, so callers need to drop nulls.
 */
internal fun OrderContactsDTO.Contact.toOrderContact(): OrderContact? =
    when (type) {
        OrderContactsDTO.TYPE_PHONE_NUMBER -> PhoneNumber(contact)
        else -> null // Other contact types are not mapped.
    }
