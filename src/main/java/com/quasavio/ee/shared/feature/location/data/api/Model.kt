/*
 * Integer codes that distinguish pickup, destination and suggestion address types.
 */
package com.quasavio.ee.shared.feature.location.data.api

const val ADDRESS_TYPE_PICKUP = 1
const val ADDRESS_TYPE_DESTINATION = 2
const val ADDRESS_TYPE_SUGGESTION = 3
