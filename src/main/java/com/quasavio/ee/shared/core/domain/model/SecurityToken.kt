/*
 * Models a verification token of one of two kinds, each carrying its token text and an optional
 * error message.
 */
package com.quasavio.ee.shared.core.domain.model

sealed class SecurityToken {
    abstract val value: String
    abstract val error: String?

    class Captcha(
        override val value: String,
        override val error: String?,
    ) : SecurityToken()

    class AppCheck(
        override val value: String,
        override val error: String?,
    ) : SecurityToken()
}
