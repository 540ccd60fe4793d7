/*
 * Serializable currency: id and sign must be present, while name and code may be missing.
 */
package com.quasavio.ee.shared.core.data.api

import kotlinx.serialization.Serializable

@Serializable
class CurrencyDTO(
  val id: Long,
  val name: String? = null,
  val code: String? = null,
  val sign: String,
)
