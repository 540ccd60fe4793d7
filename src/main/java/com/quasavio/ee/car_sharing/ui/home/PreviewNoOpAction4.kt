/*
 * A singleton no-argument action whose empty invoke body performs no work.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewNoOpAction4 : () -> Unit {
    override fun invoke() {
    }
}
