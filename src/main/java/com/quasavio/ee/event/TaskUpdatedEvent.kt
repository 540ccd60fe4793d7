/*
 * Event that carries a task id and is dispatched under the taskUpdated key.
 */
package com.quasavio.ee.event

class TaskUpdatedEvent(val id: Long) : Event(Events.taskUpdated)
