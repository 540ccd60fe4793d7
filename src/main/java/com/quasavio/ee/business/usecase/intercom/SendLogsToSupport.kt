/*
 * Sends app feedback through FeedbackService at most once an hour, using a last-success timestamp
 * kept in shared preferences.
 */
package com.quasavio.ee.business.usecase.intercom

import com.quasavio.ee.business.feedback.FeedbackService
import com.quasavio.ee.manager.SharedPrefsManager
import com.quasavio.ee.util.log.L

class SendLogsToSupport(
    private val feedbackService: FeedbackService,
    private val sharedPrefs: SharedPrefsManager
) {
    companion object {
        private const val SENT_AT_KEY = "support.logs_sent_at"
        private const val MIN_TIME_BETWEEN_SENDINGS = 60 * 60 * 1000 // 1h
    }

    suspend operator fun invoke() {
        // A missing timestamp reads as 0, so the first call always passes the check.
        val sentAt = sharedPrefs.getLong(SENT_AT_KEY) ?: 0L
        val delta = System.currentTimeMillis() - sentAt
        L.d("UseCase", "Send Logs To Support: timeSinceLastSending = ${delta / 60_000}m")
        // For example, 30 minutes after a success delta is 1,800,000 ms, below 3,600,000, so
        // nothing is sent.
        if (delta < MIN_TIME_BETWEEN_SENDINGS) {
            return
        }

        val succeeded = feedbackService.sendAppFeedback("IntercomFeedback", false)
        if (succeeded) {
            L.d("UseCase", "Send Logs To Support Succeeded")
            // The time is recorded only on success, so after a failure the next call tries again.
            sharedPrefs.putLong(SENT_AT_KEY, System.currentTimeMillis())
        } else {
            L.d("UseCase", "Send Logs To Support Failed")
        }
    }

}
