/*
 * Event that carries a delay length in minutes and is dispatched under the taskDelayed key.
 */
package com.quasavio.ee.event

class TaskDelayedEvent(val minutes: Int) : Event(Events.taskDelayed) {
}
