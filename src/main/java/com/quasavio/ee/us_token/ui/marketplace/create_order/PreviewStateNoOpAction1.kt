/*
 * Supplies a no-argument action that does nothing when invoked, returning Unit.
 */
package com.quasavio.ee.us_token.ui.marketplace.create_order

private object PreviewStateNoOpAction1 : () -> Unit {
    override fun invoke() = Unit
}
