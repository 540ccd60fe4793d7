/*
 * Price of a car class, as formatted text and nullable raw floats.
 */
package com.quasavio.ee.business.home

data class CarClassPrice(
    val currencyCode: String?,
    val prefix: String?,
    val price: String?,
    val priceRaw: Float?,
    val fullPrice: String?,
    val fullPriceRaw: Float?
)
