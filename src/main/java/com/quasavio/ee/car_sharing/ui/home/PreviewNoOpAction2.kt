/*
 * A no-argument callback that ignores every call and returns Unit immediately.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction2 : () -> Unit {
    override fun invoke() {
    }
}
