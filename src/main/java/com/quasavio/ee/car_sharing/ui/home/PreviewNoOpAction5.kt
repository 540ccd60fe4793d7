/*
 * A no-argument callback that does nothing and returns Unit when invoked.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction5 : () -> Unit {
    override fun invoke() {
    }
}
