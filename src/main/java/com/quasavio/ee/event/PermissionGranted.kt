/*
 * Event that reports a granted permission. Its type field uses the companion constant, where
 * location is 0.
 */
package com.quasavio.ee.event

class PermissionGranted(val type: Int) : Event(Events.permissionGranted) {
    companion object {
        const val typeLocation = 0
    }
}
