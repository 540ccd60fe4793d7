/*
 * A shared callback that does nothing when invoked.
 */
package com.quasavio.ee.us_token.ui.home

internal object UsTokenHomeScreenPreviewAction : () -> Unit {

    override fun invoke() {}
}
