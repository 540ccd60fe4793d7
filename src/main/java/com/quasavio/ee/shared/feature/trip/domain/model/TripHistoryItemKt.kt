/*
 * Converts a history DTO into a TripHistoryItem, taking most fields from its nested task and
 * resolving a currency label. JvmName fixes the generated class name seen from Java.
 */
@file:JvmName("TripHistoryItemKt")

package com.quasavio.ee.shared.feature.trip.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.DateUtils
import com.quasavio.ee.shared.core.util.changeTimeZone
import com.quasavio.ee.shared.feature.trip.data.api.HistoryTripDTO
import com.quasavio.ee.shared.payment.data.mapper.toPaymentMethodTypeId

fun HistoryTripDTO.toTripHistoryItem(): TripHistoryItem {
    // An unparseable date or an empty end address becomes null. Currency uses sign first, then the
    // looked-up Currency's symbol or code; with sign null and code "EUR", an unresolved lookup
    // yields "".
    return TripHistoryItem(
        id = task.id,
        date = task.date?.let { dateStr ->
            DateUtils.parseDateTime(dateStr)?.let { it.changeTimeZone() }
        },
        destinationAddress = task.endAddress?.takeIf { it.isNotEmpty() },
        categoryFlag = category?.flag,
        paymentMethod = task.paymentMethodId?.toPaymentMethodTypeId(),
        price = task.price,
        currency = currency?.sign ?: currency?.code?.let { Currency.forCodeOrNull(it) }?.let { it.symbol ?: it.code } ?: "",
        tokensAmount = tokens?.amount
    )
}
