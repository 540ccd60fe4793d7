/*
 * A stateless no-argument function object; each invocation has no effect.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction6 : () -> Unit {
    override fun invoke() {
    }
}
