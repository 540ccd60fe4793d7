@file:JvmName("ModelKt")

package com.quasavio.ee.shared.feature.location.domain.model

/**
 * Extension for convenient creation of waypoint wrappers.
 */
fun Address.toWaypointAddress(visited: Boolean = false): Waypoint = Waypoint(address = this, visited = visited)
