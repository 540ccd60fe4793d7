/*
 * Exposes the current user's id; callers treat null as not signed in.
 */
package com.quasavio.ee.shared.payment.domain.repository

interface AccountRepository {
    fun userId(): Long?
}
