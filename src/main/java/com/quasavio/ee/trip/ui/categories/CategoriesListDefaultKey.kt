/*
 * Returns null for every item, including a null item.
 */
package com.quasavio.ee.trip.ui.categories

private object CategoriesListDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
