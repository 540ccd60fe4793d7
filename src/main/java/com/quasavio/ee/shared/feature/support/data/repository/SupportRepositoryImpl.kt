/*
 * Sends an app feedback report through the support API, adding the platform and app version taken
 * from AppInfo, and returns the outcome as a Result. Any exception other than cancellation is
 * turned into a failure through ManagedException.transform. Both outcomes are logged at debug
 * level before the same Result is returned.
 */
package com.quasavio.ee.shared.feature.support.data.repository

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.feature.support.data.api.SupportApi
import com.quasavio.ee.shared.feature.support.domain.repository.SupportRepository

import java.util.concurrent.CancellationException

class SupportRepositoryImpl(
    private val api: SupportApi,
    private val appInfo: AppInfo,
    private val log: Logger
) : SupportRepository
{

    override suspend fun sendAppFeedback(
        title: String,
        forUsToken: Boolean,
        filename: String?,
        fileContent: ByteArray?
    ): Result<Unit> {

        log.d { "Send App Feedback" }
        val result = try {
            api.sendAppFeedback(
                title,
                "${appInfo.platform} ${appInfo.platformVersion}",
                appInfo.appVersion,
                forUsToken,
                filename,
                fileContent
            )
            Result.success(Unit)
        } catch (e: Throwable) {
            // Cancellation must propagate; other errors become a managed failure
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        // onSuccess and onFailure hand back the same Result, so logging only observes the outcome
        // and cannot change what is returned.
        result
            .onSuccess { log.d { "Send App Feedback Success" } }
            .onFailure { log.d { "Send App Feedback Failure: ${it.getApiResLog()}" } }
        return result
    }

}
