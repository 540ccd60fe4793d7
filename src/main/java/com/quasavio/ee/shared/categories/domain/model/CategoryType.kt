/*
 * Defines two category types, Delivery and Other, declared in that order.
 */
package com.quasavio.ee.shared.categories.domain.model

enum class CategoryType {
    Delivery,

    Other,
}
