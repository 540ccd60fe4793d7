/*
 * Callback that Events.broadcast calls for each event under a key the observer registered for.
 */
package com.quasavio.ee.event

interface Observer {
    fun onEventReceived(event: Event)
}
