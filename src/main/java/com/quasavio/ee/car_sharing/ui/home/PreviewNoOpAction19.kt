/*
 * A no-argument action holding no state; invoking it has no effect.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction19 : () -> Unit {
    override fun invoke() {
    }
}
