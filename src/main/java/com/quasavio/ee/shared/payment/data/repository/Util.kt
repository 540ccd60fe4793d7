/*
 * Formats the current time for adding a credit card; API 24+ gets a signed hh:mm offset from XXX,
 * while older versions patch the hhmm offset that Z prints.
 */
package com.quasavio.ee.shared.payment.data.repository

import android.os.Build

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val ADD_CREDIT_CARD_TIMESTAMP_FORMAT: String
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        "yyyy-MM-dd'T'HH:mm:ssXXX"
    } else {
        "yyyy-MM-dd'T'HH:mm:ssZ"
    }

internal fun getAddCreditCardTimestamp(): String =
    SimpleDateFormat(ADD_CREDIT_CARD_TIMESTAMP_FORMAT, Locale.ROOT).format(Date())
        .run {
            // Index 22 is just past the 19-character date-time plus the sign and two hour digits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this
            } else {
                // Turns the "+hhmm" zone offset into "+hh:mm"
                "${substring(0, 22)}:${substring(startIndex = 22)}"
            }
        }
