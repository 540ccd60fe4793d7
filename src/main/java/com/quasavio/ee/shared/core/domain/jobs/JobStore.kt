/*
 * Holds coroutine Jobs by name, one per name, cancelling each job as it is replaced or removed.
 */
package com.quasavio.ee.shared.core.domain.jobs

import kotlinx.coroutines.Job

public class JobStore {

    private val jobs = mutableMapOf<String, Job>()

    fun store(name: String, job: Job) {
        remove(name)
        jobs[name] = job
    }

    fun remove(name: String) {
        val cachedJob = jobs[name]
        cachedJob?.cancel()
        jobs.remove(name)
    }

    /**
     * Finished jobs still count: entries leave only through store or remove.
     */
    fun has(name: String): Boolean {
        return jobs.containsKey(name)
    }

    fun isNotEmpty() = jobs.isNotEmpty()

    fun isEmpty() = jobs.isEmpty()
}
