/*
 * Three stages of chat setup: not started, in progress and complete.
 */
package com.quasavio.ee.shared.chat.domain.model

enum class InitializationState {
    Complete, Initializing, NotInitialized
}
