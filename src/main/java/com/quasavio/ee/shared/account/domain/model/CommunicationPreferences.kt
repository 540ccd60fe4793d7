/*
 * Email, SMS and push flags, each of which defaults to false when omitted.
 */
package com.quasavio.ee.shared.account.domain.model

data class CommunicationPreferences(
  val email: Boolean = false,
  val sms: Boolean = false,
  val push: Boolean = false,
)
