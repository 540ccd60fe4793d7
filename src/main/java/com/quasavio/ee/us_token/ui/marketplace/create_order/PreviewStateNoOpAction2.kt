/*
 * Supplies another no-argument action whose invocation has no effect, returning Unit.
 */
package com.quasavio.ee.us_token.ui.marketplace.create_order

private object PreviewStateNoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
