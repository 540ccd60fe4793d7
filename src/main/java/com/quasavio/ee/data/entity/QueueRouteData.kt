/*
 * Wraps a route polyline as a string that may be null.
 */
package com.quasavio.ee.data.entity

data class QueueRouteData(
    val polyline: String?
)
