/*
 * Supplies a further no-argument action that ignores its invocation, returning Unit.
 */
package com.quasavio.ee.us_token.ui.marketplace.create_order

private object PreviewStateNoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
