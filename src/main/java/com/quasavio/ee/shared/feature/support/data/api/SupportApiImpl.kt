/*
 * Posts app feedback as a multipart form via the Ktor client, reading the response as text and
 * discarding it.
 */
package com.quasavio.ee.shared.feature.support.data.api

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

class SupportApiImpl(
    private val client: HttpClient,
) : SupportApi {

    override suspend fun sendAppFeedback(
        title: String,
        platform: String,
        appVersion: String,
        forUsToken: Boolean,
        filename: String?,
        fileContent: ByteArray?,
    ) {
        // When set, the flag appends a query parameter to the feedback path; otherwise the path is
        // unchanged.
        val toUS = if (forUsToken) "?token-feedback=1" else ""

        client.submitFormWithBinaryData(
            url = "/api/v2/system/app-feedback$toUS",
            formData = formData {
                append("title", title)
                append("platform", platform)
                append("version", appVersion)

                // The file part is added only when both name and content are present; either null
                // sends the text fields alone.
                if (fileContent != null && filename != null) {
                    append(
                        key = "file",
                        value = fileContent,
                        headers = Headers.build {
                            // The attachment is labelled as plain text whatever its bytes.
                            append(HttpHeaders.ContentType, "text/plain")
                            append(HttpHeaders.ContentDisposition, "filename=\"$filename\"")
                        },
                    )
                }
            },
        ).bodyAsText()
    }
}
