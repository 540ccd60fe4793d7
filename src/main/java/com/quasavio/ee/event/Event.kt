/*
 * Base type of every app event. Its key decides which observers Events.broadcast notifies, and the
 * class is sealed, so a when over Event can be exhaustive.
 */
package com.quasavio.ee.event

sealed class Event(val key: Int)
