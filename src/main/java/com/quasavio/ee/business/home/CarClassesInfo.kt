/*
 * Snapshot of all car classes with loading, busy and request-permission flags.
 */
package com.quasavio.ee.business.home

data class CarClassesInfo(
    val isLoading: Boolean,
    val isDirectRequestEnabled: Boolean,
    val isAutoSearchEnabled: Boolean,
    val allBusy: Boolean,
    val canRequest: Boolean,
    val categories: List<CarClassInfo>
)
