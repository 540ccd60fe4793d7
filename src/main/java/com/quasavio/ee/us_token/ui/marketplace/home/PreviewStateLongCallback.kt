/*
 * Supplies a callback taking a Long that ignores its argument and does nothing.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

private object PreviewStateLongCallback : (Long) -> Unit {
    override fun invoke(value: Long) {}
}
