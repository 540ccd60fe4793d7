/*
 * Supplies a user id, returning null when there is none.
 */
package com.quasavio.ee.shared.trip.domain.repository

interface AccountRepository {
    fun userId(): Long?
}
