/*
 * Groups channel preferences by topic, with each group nullable and null by default.
 */
package com.quasavio.ee.shared.account.domain.model

data class CommunicationPreferencesGroups(
    val marketing: CommunicationPreferences? = null,
    val promotions: CommunicationPreferences? = null,
    val recommendations: CommunicationPreferences? = null,
) {
  /**
   * True only when none of the three groups is set.
   */
  val isAllNull: Boolean
    get() = marketing == null && promotions == null && recommendations == null
}
