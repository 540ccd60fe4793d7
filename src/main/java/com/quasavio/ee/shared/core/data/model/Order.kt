/*
 * Sort direction, turned into API text by toApiValue.
 */
package com.quasavio.ee.shared.core.data.model

enum class Order {
    ASC, DESC
}
