/*
 * Driver data in which every field except id may be null, so readers must handle absent values.
 */
package com.quasavio.ee.data.entity

data class CurrentTaskDriverEntity(
    val id: Long,
    val name: String?,
    val location: LocationEntity?,
    val license_nr: String?,
    val phone: String?,
    val is_favorited: Boolean?,
    val photo: String?,
    val language: List<String>?,
)
