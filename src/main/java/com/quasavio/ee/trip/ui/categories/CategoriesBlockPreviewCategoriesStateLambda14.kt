/*
 * A no-argument callback whose invoke returns immediately without doing anything.
 */
package com.quasavio.ee.trip.ui.categories

private object CategoriesBlockPreviewCategoriesStateLambda14 : () -> Unit {
    override fun invoke() {
    }
}
