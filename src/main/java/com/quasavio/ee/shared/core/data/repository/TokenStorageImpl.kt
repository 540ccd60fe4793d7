/*
 * Persists the token pair as three string entries in a key-value settings store. It reads them
 * back only when both access and refresh exist.
 */
package com.quasavio.ee.shared.core.data.repository

import com.russhwolf.settings.Settings
import com.quasavio.ee.shared.core.data.model.TokenPair
import com.quasavio.ee.shared.core.domain.repository.TokenStorage

class TokenStorageImpl(
    private val settings: Settings,
) : TokenStorage {

    override fun tokens(): TokenPair? {
        val access = settings.getStringOrNull(ACCESS_TOKEN_KEY)
        val refresh = settings.getStringOrNull(REFRESH_TOKEN_KEY)
        val id = settings.getStringOrNull(ID_TOKEN_KEY)
        // A missing access or refresh gives null even if an id entry remains.
        return if (access != null && refresh != null) TokenPair(
            access = access,
            refresh = refresh,
            id = id
        ) else null
    }

    override fun save(tokens: TokenPair?) {
        // Null clears all three entries.
        if (tokens == null){
            settings.remove(ACCESS_TOKEN_KEY)
            settings.remove(REFRESH_TOKEN_KEY)
            settings.remove(ID_TOKEN_KEY)
        } else {
            settings.putString(ACCESS_TOKEN_KEY, tokens.access)
            settings.putString(REFRESH_TOKEN_KEY, tokens.refresh)
            // Removing the entry keeps an earlier session's id token from pairing with the new
            // access and refresh tokens.
            if (tokens.id == null) {
                settings.remove(ID_TOKEN_KEY)
            } else {
                settings.putString(ID_TOKEN_KEY, tokens.id)
            }
        }
    }

    private companion object {
        private const val ACCESS_TOKEN_KEY = "auth.a_token"
        private const val REFRESH_TOKEN_KEY = "auth.r_token"
        private const val ID_TOKEN_KEY = "auth.i_token"
    }
}
