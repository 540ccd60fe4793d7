/*
 * Display data for one country row, with its click action.
 */
package com.quasavio.ee.shared.account.presentation.countries

data class CountryUiState(
        val code: String,
        val name: String,
        val phoneCode: String,
        val onClick: () -> Unit,
)
