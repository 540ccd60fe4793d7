/*
 * Event that reports a removed task, with an integer reason matching one of the companion
 * constants 0 to 3.
 */
package com.quasavio.ee.event

class TaskRemovedEvent(val reason: Int) : Event(Events.taskRemoved) {

    companion object {
        const val reasonTaxiDidNotRespond = 0
        const val reasonTaskCancelled = 1
        const val reasonTaskCompleted = 2
        const val reasonTaskRequestTimeout = 3
    }
}
