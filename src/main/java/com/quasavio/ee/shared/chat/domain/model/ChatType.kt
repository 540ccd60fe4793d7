/*
 * Lists chat kinds, each with an integer id; Marketplace, id 0, is the only one.
 */
package com.quasavio.ee.shared.chat.domain.model

enum class ChatType(val id: Int) {
    Marketplace(id = 0),
}
