/*
 * A no-argument callback that runs an empty body and returns Unit.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction12 : () -> Unit {
    override fun invoke() {
    }
}
