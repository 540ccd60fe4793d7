/*
 * Builds AnnotatedStrings from plain strings, optionally styling and tagging a link substring so
 * clickable text can find the annotation by its tag.
 */
package com.quasavio.ee.core_ui.util

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

fun String.asAnnotatedString(): AnnotatedString {
    return buildAnnotatedString {
        append(this@asAnnotatedString)
    }
}

fun String.asAnnotatedString(
    link: String,
    tag: String,
    annotation: String,
    spanStyle: SpanStyle = SpanStyle(textDecoration = TextDecoration.Underline)
): AnnotatedString {
    return buildAnnotatedString {
        // With limit 2, only the first occurrence is linked. For example, "Read terms here" with
        // link "terms" gives ["Read ", " here"], and an absent link leaves one part that is
        // appended unstyled.
        val parts = split(link, limit = 2)

        append(parts[0])

        if (parts.size > 1) {
            pushStringAnnotation(tag, annotation)
            withStyle(spanStyle) {
                append(link)
            }
            pop()

            append(parts[1])
        }
    }
}
