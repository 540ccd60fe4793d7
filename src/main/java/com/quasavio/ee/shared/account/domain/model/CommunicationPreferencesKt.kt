/*
 * Extension that always returns a non-null CommunicationPreferences, with every flag off when the
 * receiver is null.
 */
@file:JvmName("CommunicationPreferencesKt")

package com.quasavio.ee.shared.account.domain.model

fun CommunicationPreferences?.orDefault(): CommunicationPreferences =
    this ?: CommunicationPreferences()
