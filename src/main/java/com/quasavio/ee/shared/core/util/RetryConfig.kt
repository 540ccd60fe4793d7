package com.quasavio.ee.shared.core.util

data class RetryConfig(
    val retriesOnNetworkError: Int = 5,
    val retriesOnTooManyRequests: Int = 3,
    val retriesOnServerError: Int = 3
) {
    companion object {
        val Default = RetryConfig()
        /**
         * Effectively unlimited retries for every error kind; None disables all retrying.
         */
        val MaxValue = RetryConfig(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
        val None = RetryConfig(0, 0, 0)
    }
}
