/*
 * Declares one suspending call that loads the app's data and returns it as an AppState.
 */
package com.quasavio.ee.business.loader

interface AppDataLoaderService {
    suspend fun doLoadAppData(): AppState
}
