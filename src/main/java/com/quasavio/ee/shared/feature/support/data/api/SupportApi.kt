/*
 * Declares uploading app feedback with version details and an optional named file attachment.
 */
package com.quasavio.ee.shared.feature.support.data.api

interface SupportApi {

    suspend fun sendAppFeedback(
        title: String,
        platform: String,
        appVersion: String,
        forUsToken: Boolean,
        filename: String?,
        fileContent: ByteArray?,
    )
}
