/*
 * Callback that accepts no input and leaves all state untouched.
 */
package com.quasavio.ee.trip.ui.categories

private object CategoriesBlockPreviewLambda11 : () -> Unit {
    override fun invoke() {
    }
}
