/*
 * Holds the formatted earned and total bonus texts; either may be null.
 */
package com.quasavio.ee.business.tripfinished

data class UiTripFinishedStateModel(
  val earnedBonus: String?,
  val totalBonus: String?,
)
