/*
 * Serializable body that nests one location object under the key location.
 */
package com.quasavio.ee.shared.account.data.api.dto

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import kotlinx.serialization.Serializable

@Serializable
class SyncLocationBodyDTO(val location: LatLngBodyDTO)
