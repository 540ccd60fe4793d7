/*
 * Ignores every call: invoke has an empty body and returns Unit.
 */
package com.quasavio.ee.trip.ui.categories

private object CategoriesBlockPreviewCategoryLambda11 : () -> Unit {
    override fun invoke() {
    }
}
