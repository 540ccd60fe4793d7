/*
 * Event that carries a task id and is dispatched under the taskTaken key.
 */
package com.quasavio.ee.event

class TaskTakenEvent(val id: Long) : Event(Events.taskTaken) {

}
