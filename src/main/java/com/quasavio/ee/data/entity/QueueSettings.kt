/*
 * Holds queue feature flags; only the fixed-price flag may be null.
 */
package com.quasavio.ee.data.entity

data class QueueSettings(
    val is_direct_request_enabled: Boolean,
    val is_autosearch_enabled: Boolean,
    val is_fixprice_enabled: Boolean?
)
