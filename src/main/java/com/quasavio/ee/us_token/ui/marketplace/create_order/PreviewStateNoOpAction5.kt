/*
 * Supplies one more no-argument action with an empty body, returning Unit.
 */
package com.quasavio.ee.us_token.ui.marketplace.create_order

private object PreviewStateNoOpAction5 : () -> Unit {
    override fun invoke() = Unit
}
