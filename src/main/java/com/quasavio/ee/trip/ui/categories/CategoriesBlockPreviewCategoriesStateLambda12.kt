/*
 * Performs no work when invoked; a callback with empty body.
 */
package com.quasavio.ee.trip.ui.categories

private object CategoriesBlockPreviewCategoriesStateLambda12 : () -> Unit {
    override fun invoke() {
    }
}
