/*
 * Navigation options used when opening order editing.
 */
package com.quasavio.ee.us_token.navigation

import androidx.navigation.NavOptionsBuilder

private val navigateToEditOrderOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo("marketplace/welcome") {
        // Inclusive also pops the welcome entry, so back does not return to it.
        inclusive = true
    }
}
