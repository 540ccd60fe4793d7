/*
 * Lists three preference group kinds whose names match the properties of
 * CommunicationPreferencesGroups.
 */
package com.quasavio.ee.shared.account.domain.model

enum class CommunicationPreferencesType {
  MARKETING, PROMOTIONS, RECOMMENDATIONS
}
