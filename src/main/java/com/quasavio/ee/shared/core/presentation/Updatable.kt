/*
 * Pairs a value with an index so that an update can be made to differ from the previous one even
 * when the new value is equal, because equality compares both index and value.
 */
package com.quasavio.ee.shared.core.presentation

class Updatable<T> private constructor(
    val index: Int,
    val value: T
) {

    constructor(initialValue: T) : this(index = 0, value = initialValue)

    fun update(
        isForcedUpdate: Boolean = false,
        newValue: T
    ): Updatable<T> {
        // Only a forced update moves the index, e.g. 2 becomes 3, so an unforced update with an
        // equal value yields an equal Updatable.
        return Updatable(
            index = if (isForcedUpdate) index + 1 else index,
            value = newValue
        )
    }

    fun update(
        isForcedUpdate: Boolean = false,
        updater: (T) -> T
    ): Updatable<T> {
        return update(
            isForcedUpdate = isForcedUpdate,
            newValue = updater(value)
        )
    }

    override fun equals(other: Any?): Boolean {
        return other is Updatable<*> && index == other.index && value == other.value
    }

    override fun hashCode(): Int = index + (value?.hashCode() ?: 0)

    override fun toString(): String {
        return "Updatable(index=$index, value=$value)"
    }
}
