/*
 * Holds raw tokens with their decoded payloads and checks expiry against the system clock in epoch
 * seconds.
 */
package com.quasavio.ee.shared.core.data.model

import com.quasavio.ee.shared.core.data.api.model.TokenPayloadDTO
import kotlinx.datetime.Clock

data class AuthTokens(
    val accessRaw: String,
    val accessPayload: TokenPayloadDTO,
    val refreshRaw: String,
    val refreshPayload: TokenPayloadDTO,
    val idRaw: String?,
    val idPayload: TokenPayloadDTO?,
) {
    /**
     * The comparison is strict, so with expiry 1000 and now 1000 the token still counts as valid.
     */
    fun isAccessExpired() = accessPayload.expiry < Clock.System.now().epochSeconds

    fun isRefreshExpired() = refreshPayload.expiry < Clock.System.now().epochSeconds

    //hide in logs
    override fun toString(): String {
        return "AuthTokens{ access = ****, refresh = **** , id = ****}"
    }

}
