/*
 * A no-argument callback that, when called, does nothing and returns Unit.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction15 : () -> Unit {
    override fun invoke() {
    }
}
