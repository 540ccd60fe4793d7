package com.quasavio.ee.core_ui.fragments

/**
 * Implementations return true only when they consumed the press themselves.
 */
interface OsBackPressHandler {

    /**
     * Handle OS back press.
     *
     * @return if the back press has been handled
     */
    fun onBackPressed(): Boolean
}
