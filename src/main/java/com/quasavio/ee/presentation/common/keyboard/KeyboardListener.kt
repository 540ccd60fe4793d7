/*
 * Callback for the keyboard appearing, with its height, or disappearing.
 */
package com.quasavio.ee.presentation.common.keyboard

interface KeyboardListener {

    fun onShowKeyboard(keyboardHeight: Int)

    fun onHideKeyboard()
}
