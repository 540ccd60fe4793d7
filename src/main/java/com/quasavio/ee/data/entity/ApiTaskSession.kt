package com.quasavio.ee.data.entity

/**
 * Reply of the task-session call; the id becomes the session id of the next trip request.
 */
data class ApiTaskSession(
    val id: String
)
