/*
 * Bundles an HTTP header name, the token value to send under it, and a nullable error string.
 */
package com.quasavio.ee.shared.core.data.api.model

class SecurityTokenParam(
    val header: String,
    val token: String,
    val error: String?
) {
    /**
     * Header names that can fill the header field.
     */
    companion object {
        const val FirAppCheck = "X-Firebase-AppCheck"
        const val Captcha = "X-Captcha-Token"
    }
}
