/*
 * Extension that returns only the digit characters of a string, in order.
 */
package com.quasavio.ee.shared.core.util

fun String.digits() =
    filter { it.isDigit() }
