package com.quasavio.ee.data.environment

import com.quasavio.ee.models.Address

import kotlinx.coroutines.flow.StateFlow

interface EnvironmentRepository {
  /** Last stored pick‑up address; null if none is stored. */
  val lastTaskPickAddress: StateFlow<Address?>

  /**
   * Addresses without a street or coordinates may be ignored rather than stored.
   */
  fun updateLastTaskPickAddress(address: Address)

  /** Persisted ride category id; null = no selection. */
  val selectedCategory: StateFlow<Long?>

  fun updateSelectedCategory(categoryId: Long?)
}
