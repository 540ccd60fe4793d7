package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class CreditCardNumberMask(
    private val maxNumberLength: Int, // maximum number of digits in the card number
    /*
    This array represents the indices at which spaces should
    be added to the transformed text for better readability.
    Each number in the array signifies the position where a
    space will be inserted.
     */
    private val spaceIndices: IntArray// an array containing the indexes where the space should be placed
) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // apply mask with credit card limit
        val trimmed = if (text.text.length >= maxNumberLength) text.text.substring(0 until maxNumberLength) else text.text

        val outputBuilder = StringBuilder()

        for (i in trimmed.indices) {
            outputBuilder.append(trimmed[i])
            // spaceIndices counts digits before a space: with [4, 8, 12], "1234567812345678"
            // becomes "1234 5678 1234 5678". A space is also added when the text ends exactly at
            // an index.
            if (spaceIndices.contains(i + 1)) {
                outputBuilder.append(" ")
            }
        }

        // the card number with a mask and spaces
        val transformedNumber = outputBuilder.toString()

        // create a card number mapping offsets
        val creditCardNumberOffsetMapping = object : OffsetMapping {
            // works with original offsets -> transformed
            override fun originalToTransformed(offset: Int): Int {
                // Assumes spaceIndices is ascending: an offset before the i-th index has i spaces
                // before it, e.g. offset 5 with [4, 8, 12] maps to 6.
                for (i in spaceIndices.indices) {
                    if (offset < spaceIndices[i]) return offset + i
                }
                return when {
                    // Offsets past every index gain all spaces, clamped at maxNumberLength.
                    offset <= maxNumberLength -> offset + spaceIndices.size
                    else -> maxNumberLength + spaceIndices.size
                }
            }

            // works with offsets that are already masked -> removes only space and mask symbols
            override fun transformedToOriginal(offset: Int): Int {
                for (i in spaceIndices.indices) {
                    // The i-th space sits at spaceIndices[i] + i in the masked text.
                    if (offset <= spaceIndices[i] + i) return offset - i
                }
                return when {
                    offset <= maxNumberLength + spaceIndices.size -> offset - spaceIndices.size
                    else -> maxNumberLength
                }
            }
        }

        return TransformedText(AnnotatedString(transformedNumber), creditCardNumberOffsetMapping)
    }
}
