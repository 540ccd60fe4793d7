/*
 * Exception carrying UiText that toDisplayMessage returns as is.
 */
package com.quasavio.ee.shared.core.presentation.errors

import com.quasavio.ee.shared.core.util.UiText

class UiTextError(val text: UiText, message: String? = null) : Exception(message)
