package com.quasavio.ee.trip.ui.scheduled.list

/**
 * The index must be below the list size, or List.get throws.
 */
class ScheduledTripContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Content type of the item at the given index.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
