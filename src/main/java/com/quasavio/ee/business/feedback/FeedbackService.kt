/*
 * Suspending contract for sending an app feedback message, reporting the outcome as a Boolean.
 */
package com.quasavio.ee.business.feedback

interface FeedbackService {

    suspend fun sendAppFeedback(message: String,
                                forUsToken: Boolean): Boolean

}
