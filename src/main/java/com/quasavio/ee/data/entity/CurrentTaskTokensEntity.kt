/*
 * Holds one optional Float amount, which is null when no value is given.
 */
package com.quasavio.ee.data.entity

data class CurrentTaskTokensEntity(
    val amount: Float?
)
