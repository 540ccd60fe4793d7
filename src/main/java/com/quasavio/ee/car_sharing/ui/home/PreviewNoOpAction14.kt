/*
 * A no-argument function object whose invoke body is empty, so nothing happens.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction14 : () -> Unit {
    override fun invoke() {
    }
}
