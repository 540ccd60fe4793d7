/*
 * Turns a security token into request parameter form, picking the header name by subtype, and
 * gives each subtype a short name.
 */
@file:JvmName("SecurityTokenKt")

package com.quasavio.ee.shared.core.domain.model

import com.quasavio.ee.shared.core.data.api.model.SecurityTokenParam

/**
 * The when covers the sealed class exhaustively, so a new subtype will not compile until it is
 * mapped here.
 */
fun SecurityToken.toSecurityTokenParam(): SecurityTokenParam {
    return when (this) {
        is SecurityToken.AppCheck -> SecurityTokenParam(
            header = "X-Firebase-AppCheck",
            token = this.value,
            error = this.error,
        )

        is SecurityToken.Captcha -> SecurityTokenParam(
            header = "X-Captcha-Token",
            token = this.value,
            error = this.error,
        )
    }
}

fun SecurityToken.typeName(): String {
    return when (this) {
        is SecurityToken.AppCheck -> "AppCheck"
        is SecurityToken.Captcha -> "Captcha"
    }
}
