/*
 * Invoking it has no effect, since its body is empty.
 */
package com.quasavio.ee.trip.ui.categories

private object CategoriesBlockPreviewCategoriesStateLambda13 : () -> Unit {
    override fun invoke() {
    }
}
