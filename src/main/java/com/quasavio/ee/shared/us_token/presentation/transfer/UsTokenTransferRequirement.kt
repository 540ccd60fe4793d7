/*
 * Pairs a requirement key with a met flag and string arguments.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

data class UsTokenTransferRequirement(
    val key: UsTokenTransferRequirementKey,
    val fulfilled: Boolean = false,
    val args: Map<String, String> = emptyMap(),
)
