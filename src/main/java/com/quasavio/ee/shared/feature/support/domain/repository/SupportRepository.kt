/*
 * Declares a suspending operation that sends app feedback with a title, a flag and an optional
 * named file, reporting the outcome as Result<Unit>.
 */
package com.quasavio.ee.shared.feature.support.domain.repository

interface SupportRepository {
    suspend fun sendAppFeedback(
        title: String,
        forUsToken: Boolean,
        filename: String?,
        fileContent: ByteArray?
    ): Result<Unit>
}
