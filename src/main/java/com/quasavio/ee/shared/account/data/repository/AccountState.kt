/*
 * Holds account data for one user id. Username, profile and communication preferences stay null
 * until set.
 */
package com.quasavio.ee.shared.account.data.repository

import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesGroups
import com.quasavio.ee.shared.account.domain.model.Profile

data class AccountState(
    val id: Long,
    val username: String? = null,
    val profile: Profile? = null,
    val communicationPreferences: CommunicationPreferencesGroups? = null,
) {
    // Prints no field values.
    override fun toString(): String = "AccountState()"
}
