package com.quasavio.ee.trip.ui.scheduled.list

/**
 * The Nothing? result type means every input maps to null.
 */
object ScheduledTripDefaultKey : Function1<Any, Nothing?> {
    /**
     * Returns no value for any item.
     */
    override fun invoke(item: Any): Nothing? = null
}
