/*
 * Describes a driver; id and login are required, the other four fields nullable.
 */
package com.quasavio.ee.data.entity

data class DriverEntity(
    val id: Long,
    val login: String,
    val name: String?,
    val photo: String?,
    val language: List<String>?,
    val favorited: Boolean?
)
