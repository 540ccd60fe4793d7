/*
 * A no-argument callback whose invocation does nothing and returns Unit.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
