/*
 * Sends a feedback message to the support repository, prefixed with the profile email and
 * optionally carrying the tail of the current log file. The log is read from a temporary copy on
 * the IO dispatcher, and that copy is deleted afterwards. The send is then retried in a loop with
 * doubling delays. Each error kind has its own retry counter and limit from RetryConfig.default.
 */
package com.quasavio.ee.business.feedback

import com.quasavio.ee.AppComponent
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.feature.support.domain.repository.SupportRepository
import com.quasavio.ee.util.log.FileLog
import com.quasavio.ee.util.log.L
import io.ktor.http.HttpStatusCode
import java.io.FileInputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class FeedbackServiceImpl(
    private val supportRepository: SupportRepository,
) : FeedbackService {

    companion object {
        private const val TAG = "FeedbackService"
        /**
         * Upper bound on attached log bytes; the read buffer is always allocated at this full
         * size.
         */
        private const val MAX_LOG_SIZE = 10 * 1024 * 1024 // 10MB
    }

    init {
        L.d(TAG, "init")
    }

    override suspend fun sendAppFeedback(
        message: String,
        forUsToken: Boolean,
    ): Boolean {
        L.d(TAG, "sendAppFeedback[message:$message]")

        val getProfile: GetProfile = AppComponent.koin.get()
        // A failed profile lookup leaves profile null, so the email shows as 'null' in the
        // message.
        val profile = getProfile().getOrNull()

        val fullMessage = "Android Client\n└╴Email: '${profile?.email}'\n└╴Message: '$message'"

        delay(2000)

        // Yields null when no copy exists or reading fails, in which case the feedback is sent
        // without a log attachment.
        val currentLog: Pair<String, ByteArray>? = withContext(Dispatchers.IO) {
            FileLog.getCurrentLogFileCopy()?.let { copy ->
                var data: ByteArray? = null
                var fileName: String? = null
                var fis: FileInputStream? = null

                try {
                    fileName = copy.name
                    val fileSize = copy.length().toInt()
                    // Only the newest bytes are kept: a 12MB file gives offset 2MB, so the last
                    // 10MB are read; files within the limit start at 0.
                    val offset = if (fileSize > MAX_LOG_SIZE) (fileSize - MAX_LOG_SIZE) else 0

                    val buffer = ByteArray(MAX_LOG_SIZE)
                    data = buffer
                    val stream = FileInputStream(copy)
                    fis = stream
                    // Keep only the last MAX_LOG_SIZE bytes of the log
                    stream.skip(offset.toLong())
                    val read = stream.read(buffer, 0, MAX_LOG_SIZE)
                    // Trims the buffer to the bytes actually read; a read of -1 at end of file
                    // becomes an empty array.
                    data = buffer.copyOf(maxOf(read, 0))
                } catch (ex: Exception) {
                    data = null
                    L.printStackTrace("FileLog", ex)
                } finally {
                    try {
                        fis?.close()
                    } catch (_: Exception) {
                    }
                    try {
                        // The copy is removed whether the read succeeded or not.
                        copy.delete()
                    } catch (_: Exception) {
                    }
                }

                if (data != null && fileName != null) {
                    fileName to data
                } else {
                    null
                }
            }
        }

        val retryConfig: RetryConfig = RetryConfig.default
        var attempt = 0
        // Delay in milliseconds before the next attempt, doubling after each retry: 200, 400, 800
        // and so on.
        var nextAttempt: Long = 200
        var remoteServerRetry = 0
        var tooManyRequestsRetry = 0
        var networkErrorRetry = 0

        var result: Result<*>
        do {
            attempt++
            result = supportRepository.sendAppFeedback(
                fullMessage,
                forUsToken,
                currentLog?.first,
                currentLog?.second,
            )

            val ex: Throwable? = result.exceptionOrNull()
            if (result.isFailure) {
                // A failure with no exception retries without advancing any counter.
                if (ex == null) {
                    // no error details, retry as is
                } else if (ex is CancellationException) {
                    break
                } else if (ex is NetworkingError) {
                    // Stops once this category has used its configured number of retries; the
                    // counter is checked before it is incremented.
                    if (networkErrorRetry == retryConfig.retriesOnNetworkError) {
                        break
                    }
                    networkErrorRetry++
                } else if (ex is RemoteApiError.ClientOrigin) {
                    // Client-side errors are retried only when they are too-many-requests
                    // responses.
                    if (!ex.isTooManyRequests || tooManyRequestsRetry == retryConfig.retriesOnTooManyRequests) {
                        break
                    }
                    tooManyRequestsRetry++
                } else if (ex is RemoteApiError.RemoteSystem && ex.status.value >= HttpStatusCode.InternalServerError.value) {
                    if (remoteServerRetry == retryConfig.retriesOnServerError) {
                        break
                    }
                    remoteServerRetry++
                } else {
                    break
                }
            } else {
                break
            }

            delay(nextAttempt)
            nextAttempt *= 2
        } while (true)

        // After a break on failure this reports false; only a successful send reports true.
        return result.isSuccess
    }
}
