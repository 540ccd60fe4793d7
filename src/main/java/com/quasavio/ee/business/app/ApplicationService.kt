package com.quasavio.ee.business.app

import android.content.Context
import android.content.res.Configuration

interface ApplicationService {

	/**
	 * Methods that are executed within [ApplicationService] lifecycle
	 */
	interface Callbacks {

		/**
		 * Only onCreate receives a Context; implementations that need one later must keep it from
		 * here.
		 */
		fun onCreate(context: Context)

		fun onLowMemory()

		fun onConfigurationChanged(newConfig: Configuration)

		fun onSignedIn()

		fun onSignedOut()

	}

	/**
	 * Check whether refresh tasks are still processed
	 *
	 * @return true when refresh tasks are processed, false otherwise
	 */
	fun isProcessingRefreshTasks(): Boolean

}
