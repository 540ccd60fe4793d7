/*
 * A stateless function object taking no arguments; calling it does nothing.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction3 : () -> Unit {
    override fun invoke() {
    }
}
