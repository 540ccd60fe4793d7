/*
 * Event that carries the id of a completed task and is dispatched under the driverCompletedTask
 * key.
 */
package com.quasavio.ee.event

class DriverCompletedTaskEvent(val taskId: Long) : Event(Events.driverCompletedTask) {

}
