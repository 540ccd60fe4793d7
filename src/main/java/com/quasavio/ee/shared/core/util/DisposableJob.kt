/*
 * Wraps a coroutine Job as a DisposableHandle, so disposing the handle cancels the job.
 */
package com.quasavio.ee.shared.core.util

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

interface DisposableJob : DisposableHandle

fun DisposableJob(
    job: Job,
) = object : DisposableJob {
    override fun dispose() {
        job.cancel()
    }
}
