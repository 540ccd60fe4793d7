/*
 * Event that carries a LatLng location and is dispatched under the taskDriverChanged key.
 */
package com.quasavio.ee.event

import com.google.android.gms.maps.model.LatLng

class TaskDriverChangedEvent(val location: LatLng) : Event(Events.taskDriverChanged) {

}
