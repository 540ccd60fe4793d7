/*
 * Declares an empty singleton object with no members or state.
 */
package com.quasavio.ee.shared.core.util

object AndroidMathUtils
