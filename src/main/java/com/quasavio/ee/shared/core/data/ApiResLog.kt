package com.quasavio.ee.shared.core.data

/**
 * The log text of a failed API call, as [apiResLog] gives it.
 */
fun Throwable.getApiResLog(): String = apiResLog

@JvmName("apiResLogOf")
fun getApiResLog(error: Throwable): String = error.apiResLog
