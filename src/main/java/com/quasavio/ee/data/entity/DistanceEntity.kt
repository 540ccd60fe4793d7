/*
 * Wraps one nullable Float value, so a distance may be absent.
 */
package com.quasavio.ee.data.entity

data class DistanceEntity(val value: Float?)
