/*
 * Maps the Order enum to the string the API expects.
 */
package com.quasavio.ee.shared.core.data.mapper

import com.quasavio.ee.shared.core.data.model.Order

internal fun Order.toApiValue(): String {
    return when(this) {
        Order.ASC -> "ASC"
        Order.DESC -> "DESC"
    }
}
