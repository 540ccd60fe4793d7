/*
 * Holds a taxi company's title, which may be null.
 */
package com.quasavio.ee.data.entity

data class TaxiCompanyEntity(
    val title: String?
)
