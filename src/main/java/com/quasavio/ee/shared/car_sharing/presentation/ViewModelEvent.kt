/*
 * Pairs event data with an onHandled callback. UniqueEvent uses identity equality, so events with
 * equal data stay distinct, while ComparableEvent compares data and callback.
 */
package com.quasavio.ee.shared.car_sharing.presentation

sealed interface ViewModelEvent<T> {
    class UniqueEvent<T>(
        override val data: T,
        override val onHandled: () -> Unit
    ) : ViewModelEvent<T> {
        override fun toString(): String = "Unique(data=$data, onHandled=$onHandled)"
    }

    data class ComparableEvent<T>(
        override val data: T,
        override val onHandled: () -> Unit,
    ) : ViewModelEvent<T>

    val data: T
    val onHandled: () -> Unit
}
