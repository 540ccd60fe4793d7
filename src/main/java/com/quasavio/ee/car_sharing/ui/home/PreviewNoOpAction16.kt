/*
 * A stateless singleton action; invoking it has no effect on anything.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction16 : () -> Unit {
    override fun invoke() {
    }
}
