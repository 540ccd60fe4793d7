/*
 * Builds a chat user id by putting "client" before a number, so 42 becomes "client42".
 */
package com.quasavio.ee.shared.chat.domain.model

fun Long.getChatUserId(): String = "client$this"
