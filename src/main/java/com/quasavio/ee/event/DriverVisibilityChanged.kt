/*
 * Event that carries a username and is dispatched under the driverVisibilityChanged key.
 */
package com.quasavio.ee.event

class DriverVisibilityChanged(val username: String) : Event(Events.driverVisibilityChanged)
