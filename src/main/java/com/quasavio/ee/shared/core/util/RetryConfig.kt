/*
 * Holds retry counts for each kind of error, with shared presets for the defaults, effectively
 * unlimited retries and no retries.
 */
package com.quasavio.ee.shared.core.util

data class RetryConfig(
    val retriesOnNetworkError: Int = 5,
    val retriesOnTooManyRequests: Int = 3,
    val retriesOnServerError: Int = 3
) {
    companion object {
        val default = RetryConfig()
        val maxValue = RetryConfig(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
        val none = RetryConfig(0, 0, 0)
    }
}
