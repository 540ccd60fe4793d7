/*
 * A currency record in which only name may be null, while code and sign are required.
 */
package com.quasavio.ee.data.entity

data class CurrencyEntity(
    val id: Long,
    val name: String?,
    val code: String,
    val sign: String,
)
