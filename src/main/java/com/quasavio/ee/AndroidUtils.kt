/*
 * Gives the shared core its Android Base64 decoder, always the same singleton.
 */
package com.quasavio.ee

import com.quasavio.ee.shared.core.util.Base64Decoder
import com.quasavio.ee.shared.core.util.PlatformUtils

object AndroidUtils: PlatformUtils {
  override fun createBase64Decoder(): Base64Decoder = Base64DecoderImpl
}
