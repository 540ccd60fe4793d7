/*
 * Declares a platform-provided factory that creates Base64Decoder instances.
 */
package com.quasavio.ee.shared.core.util

interface PlatformUtils {
    fun createBase64Decoder(): Base64Decoder
}
