/*
 * Opens sign-up through the activity's nav controller, but skips it when the activity reports
 * splash, sign-up or sign-in as the current fragment.
 */
package com.quasavio.ee.presentation.activity

import kotlinx.coroutines.CoroutineScope

internal class MainActivityNavigateToSignUp(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!activity.isCurrentFragmentSplashOrSignUpOrSignIn()) {
            activity.navController.navigateToSignUp()
        }
    }
}
