/*
 * A stateless no-argument function object; calling it has no effect at all.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction11 : () -> Unit {
    override fun invoke() {
    }
}
