/*
 * Decodes Base64 text with Android's default flags and returns the bytes as a UTF-8 string.
 */
package com.quasavio.ee

import android.util.Base64
import com.quasavio.ee.shared.core.util.Base64Decoder

object Base64DecoderImpl : Base64Decoder {

  override fun decode(source: String): String {
    val decodedString: ByteArray = Base64.decode(source, Base64.DEFAULT)
    return decodedString.decodeToString()
  }
}
