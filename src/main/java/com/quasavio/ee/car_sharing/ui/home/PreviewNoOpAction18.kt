/*
 * A singleton no-argument callback whose invocation returns Unit without any work.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction18 : () -> Unit {
    override fun invoke() {
    }
}
