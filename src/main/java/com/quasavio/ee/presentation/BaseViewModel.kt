package com.quasavio.ee.presentation

import androidx.lifecycle.ViewModel
import com.quasavio.ee.event.Event
import com.quasavio.ee.event.Events
import com.quasavio.ee.event.Observer
import com.quasavio.ee.util.log.L

abstract class BaseViewModel : ViewModel(), Observer {

    /*
    * Subscribe for Events
    * */
    fun subscribeForEvents(vararg events: Int) {
        // Registers this view model as an observer of the given event ids.
        Events.addObserver(this, *events)
    }

    /*
    * Handle Events
    * */
    override fun onEventReceived(event: Event) {
        // Override this function if you want to start listening the application events
        L.d(this::class.java.simpleName, "onEventReceived[${event::class.java.simpleName}]")
    }

    override fun onCleared() {
        // Unregisters so Events stops delivering to a cleared view model.
        Events.removeObserver(this)

        L.d(this::class.java.simpleName, "onCleared")

        super.onCleared()
    }
}
