/*
 * Sanitises typed number text in two passes: it keeps digits and one decimal separator, and if
 * nothing was removed, it caps the digits after the separator at decimals, writing any change to
 * textFlow.
 */
package com.quasavio.ee.shared.core.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

fun cleanUpNumberTextIfNeeded(
    text: String,
    textFlow: MutableStateFlow<String>,
    decimalSeparator: String,
    decimals: Int
): String {
    var separatorSeen = false
    val newText = buildString {
        text.forEach { c ->
            val isDecimalSeparator = (c.toString() == decimalSeparator)
            // Later separators are dropped, and so are all of them when decimals is 0: "1a.2.3"
            // with "." gives "1.23".
            val firstSeparator = decimals > 0 && isDecimalSeparator && !separatorSeen

            if (c.isDigit() || firstSeparator) {
                append(c)
            }
            if (!c.isDigit() && isDecimalSeparator) {
                separatorSeen = true
            }
        }
    }

    if (newText != text) {
        textFlow.update { newText }
        return newText
    }

    val separatorIndex = text.indexOf(decimalSeparator).takeIf { it >= 0 }
    // For "12.345" with decimals 2, index 2 plus 3 gives 5, so the flow receives "12.34".
    val newTextLength = separatorIndex?.plus(decimals + 1)

    if (newTextLength != null && text.length > newTextLength) {
        textFlow.update {
            text.substring(0, newTextLength)
        }
    }

    return newText
}
