/*
 * A LifecycleOwner whose state changes only when events are passed in manually through
 * handleLifecycleEvent.
 */
package com.quasavio.ee.presentation.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class CustomViewLifecycleOwner : LifecycleOwner {

    private val mLifecycleRegistry: LifecycleRegistry

    init {
        mLifecycleRegistry = LifecycleRegistry(this)
    }

    /**
     * This reads mLifecycleRegistry, so it must stay declared after the init block that assigns
     * it.
     */
    override val lifecycle: Lifecycle = mLifecycleRegistry

    fun handleLifecycleEvent(event: Lifecycle.Event) {
        mLifecycleRegistry.handleLifecycleEvent(event)
    }

}
