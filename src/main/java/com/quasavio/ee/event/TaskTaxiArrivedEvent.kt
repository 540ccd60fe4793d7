/*
 * Parameterless event, dispatched under the taskTaxiArrived key.
 */
package com.quasavio.ee.event

class TaskTaxiArrivedEvent : Event(Events.taskTaxiArrived) {

}
