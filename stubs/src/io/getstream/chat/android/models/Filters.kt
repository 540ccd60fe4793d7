// Stand-in for the Stream Chat SDK v6 channel filters (not served on Maven Central in a form that
// runs here): filter objects built with Filters, evaluated locally against channel fields by the
// in-memory ChatClient. Fields: "type", "id", "cid", "name", "members" (member user ids),
// "created_at", "last_message_at", "member_count", anything else from the channel's extraData.
// Dates compare with ISO-8601 strings, numbers numerically, strings lexically; on a list field,
// eq and in match when the list holds a wanted value.
package io.getstream.chat.android.models

import java.time.Instant
import java.time.OffsetDateTime
import java.util.Date

sealed class FilterObject {
    internal abstract fun matches(field: (String) -> Any?): Boolean
}

data class AndFilterObject(val filterObjects: Set<FilterObject>) : FilterObject() {
    override fun matches(field: (String) -> Any?) = filterObjects.all { it.matches(field) }
}

data class EqualsFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = when (val actual = field(fieldName)) {
        is Collection<*> -> actual.any { same(it, value) }
        else -> same(actual, value)
    }
}

data class InFilterObject(val fieldName: String, val values: Set<Any>) : FilterObject() {
    override fun matches(field: (String) -> Any?) = when (val actual = field(fieldName)) {
        is Collection<*> -> actual.any { a -> values.any { same(a, it) } }
        else -> values.any { same(actual, it) }
    }
}

data class GreaterThanFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = compare(field(fieldName), value)?.let { it > 0 } ?: false
}

object Filters {
    @JvmStatic
    fun and(vararg filters: FilterObject): FilterObject = AndFilterObject(filters.toSet())

    @JvmStatic
    fun eq(fieldName: String, value: Any): FilterObject = EqualsFilterObject(fieldName, value)

    @JvmStatic
    fun `in`(fieldName: String, values: List<Any>): FilterObject = InFilterObject(fieldName, values.toSet())

    @JvmStatic
    fun greaterThan(fieldName: String, value: Any): FilterObject = GreaterThanFilterObject(fieldName, value)
}

private fun same(a: Any?, b: Any?): Boolean = when {
    a == null || b == null -> a == b
    a is Number && b is Number -> a.toDouble() == b.toDouble()
    else -> compare(a, b)?.let { it == 0 } ?: (a == b)
}

private fun compare(a: Any?, b: Any?): Int? {
    if (a == null || b == null) return null
    if (a is Number && b is Number) return a.toDouble().compareTo(b.toDouble())
    val da = millis(a)
    val db = millis(b)
    if ((a is Date || b is Date) && da != null && db != null) return da.compareTo(db)
    if (a is String && b is String) return a.compareTo(b)
    return null
}

private fun millis(v: Any): Long? = when (v) {
    is Date -> v.time
    is String -> runCatching { Instant.parse(v).toEpochMilli() }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(v).toInstant().toEpochMilli() }.getOrNull()
    else -> null
}
