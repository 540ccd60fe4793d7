/*
 * Sends an event to the Intercom client: invoke builds a metadata map from the sealed Event's
 * fields and passes it along with the event's name.
 */
package com.quasavio.ee.business.usecase.intercom

import com.quasavio.ee.util.log.L

import io.intercom.android.sdk.Intercom

class LogIntercomEvent {

    operator fun invoke(event: Event) {
        // This when covers every Event subclass, so a new subclass needs its own branch here.
        val metaData = when (event) {
            is Event.OpenedSupport -> mapOf("task_id" to event.taskId)
        }
        L.d("UseCase", "Log Intercom Event: event = ${event.name}, data = $metaData")
        logEvent(event.name, metaData)
    }

    private fun logEvent(name: String, metaData: Map<String, Any>) {
        Intercom.client().logEvent(name, metaData)
    }

    sealed class Event(val name: String) {
        class OpenedSupport(val taskId: Long) : Event("intercom_opened")
    }

}
