/*
 * Singleton no-op callback for any parameter expecting a () -> Unit.
 */
package com.quasavio.ee.core_ui.dialog

internal object ForusAlertDialogNoAction7: () -> Unit {

    override fun invoke() {}
}
