/*
 * Adds and removes KeyboardListener callbacks for keyboard show and hide events.
 */
package com.quasavio.ee.presentation.common.keyboard

interface KeyboardManager {

    fun addListener(listener: KeyboardListener)

    fun removeListener(listener: KeyboardListener)
}
