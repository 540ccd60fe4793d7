/*
 * Supplies a no-argument action whose invocation does nothing and returns Unit.
 */
package com.quasavio.ee.us_token.ui.marketplace.create_order

private object PreviewNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
