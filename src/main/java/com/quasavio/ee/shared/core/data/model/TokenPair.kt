/*
 * Raw token strings as persisted; the id token may be absent.
 */
package com.quasavio.ee.shared.core.data.model

class TokenPair(
    val access: String,
    val refresh: String,
    val id: String?,
)
