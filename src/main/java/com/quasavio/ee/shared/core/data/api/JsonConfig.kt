/*
 * Builds a Json instance that pretty-prints its output and skips unknown keys when decoding.
 */
package com.quasavio.ee.shared.core.data.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

fun jsonConfiguration(): JsonBuilder.() -> Unit = {
    prettyPrint = true
    ignoreUnknownKeys = true
}

fun buildJson() = Json(builderAction = jsonConfiguration())
