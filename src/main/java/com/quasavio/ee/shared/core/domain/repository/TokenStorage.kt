/*
 * Declares storage for a token pair; save accepts null.
 */
package com.quasavio.ee.shared.core.domain.repository

import com.quasavio.ee.shared.core.data.model.TokenPair

interface TokenStorage {
    fun tokens(): TokenPair?

    fun save(tokens: TokenPair?)
}
