/*
 * A no-argument function object with an empty body; calling it does nothing.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction17 : () -> Unit {
    override fun invoke() {
    }
}
