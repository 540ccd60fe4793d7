/*
 * Supplies a no-argument callback whose invoke does nothing, so calling it has no effect.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

private object PreviewStateCallback8 : () -> Unit {
    override fun invoke() {}
}
