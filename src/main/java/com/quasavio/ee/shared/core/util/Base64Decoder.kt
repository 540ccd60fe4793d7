package com.quasavio.ee.shared.core.util

/**
 * Decodes Base64 source and returns the result as text, not bytes.
 */
interface Base64Decoder {
    fun decode(source: String): String
}
