/*
 * Enumerates the fixed reasons that can be given for cancelling a trip.
 */
package com.quasavio.ee.shared.trip.domain.model

enum class CancelReason {
    WrongAddress,
    TakesTooLong,
    PriceUnacceptable,
    CarUnacceptable,
    GotAnotherTaxi,
    OrderedByMistake
}
