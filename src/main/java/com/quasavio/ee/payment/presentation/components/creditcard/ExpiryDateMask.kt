/*
 * Shows typed expiry digits as MM/YY by keeping at most the first four characters and inserting a
 * slash after the second. It also maps cursor positions between the raw and slashed text so the
 * cursor steps over the slash.
 */
package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class ExpiryDateMask : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // Longer input is cut only in the display, and the offset mapping clamps positions past it
        // to 5 or 4.
        val trimmed = if (text.text.length >= 4) text.text.substring(0..3) else text.text

        val outputBuilder = StringBuilder()
        for (i in trimmed.indices) {
            outputBuilder.append(trimmed[i])
            if (i == 1) outputBuilder.append("/")
        }

        val creditCardIssuerNumber = outputBuilder.toString()

        val offsetMapping = object : OffsetMapping {
            // For example, with raw "1024" shown as "10/24", original offset 2 maps to 3, which is
            // just past the slash.
            override fun originalToTransformed(offset: Int): Int {
                return when {
                    offset <= 1 -> offset
                    offset <= 4 -> offset + 1
                    else -> 5
                }
            }

            // Transformed offset 3 maps back to 2, and anything above 5 clamps to 4.
            override fun transformedToOriginal(offset: Int): Int {
                return when {
                    offset <= 2 -> offset
                    offset <= 5 -> offset - 1
                    else -> 4
                }
            }
        }

        return TransformedText(AnnotatedString(creditCardIssuerNumber), offsetMapping)
    }
}
