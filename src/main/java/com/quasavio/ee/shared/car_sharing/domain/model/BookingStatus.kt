/*
 * Lists the statuses that BookingGroup counts by; GENERAL is the only constant.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

enum class BookingStatus {
    GENERAL,
}
