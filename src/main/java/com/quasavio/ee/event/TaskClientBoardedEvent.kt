/*
 * Parameterless event, dispatched under the taskClientBoarded key.
 */
package com.quasavio.ee.event

class TaskClientBoardedEvent : Event(Events.taskClientBoarded) {

}
