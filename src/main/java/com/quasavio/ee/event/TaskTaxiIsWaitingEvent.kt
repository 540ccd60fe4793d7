/*
 * Parameterless event, dispatched under the taskTaxiIsWaiting key.
 */
package com.quasavio.ee.event

class TaskTaxiIsWaitingEvent : Event(Events.taskTaxiIsWaiting)
