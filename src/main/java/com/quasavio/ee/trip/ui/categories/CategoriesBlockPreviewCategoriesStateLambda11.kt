/*
 * Takes no arguments and does nothing when invoked: an empty callback.
 */
package com.quasavio.ee.trip.ui.categories

private object CategoriesBlockPreviewCategoriesStateLambda11 : () -> Unit {
    override fun invoke() {
    }
}
