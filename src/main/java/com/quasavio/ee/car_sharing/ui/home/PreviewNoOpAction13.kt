/*
 * A singleton no-argument action; invoking it performs no work whatsoever.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction13 : () -> Unit {
    override fun invoke() {
    }
}
