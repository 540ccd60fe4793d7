/*
 * A serializable class with no properties, which encodes as an empty object.
 */
package com.quasavio.ee.shared.core.data.api

import kotlinx.serialization.Serializable

@Serializable
class EmptyDTO
