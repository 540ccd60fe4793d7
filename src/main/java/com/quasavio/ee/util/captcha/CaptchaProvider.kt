package com.quasavio.ee.util.captcha

import android.app.Activity

/**
 * The add and remove methods return the provider so calls can be chained. Registered listeners are
 * dropped after each success or failure, so they must be added again before every verify.
 */
interface CaptchaProvider {
    /**
     * Add a listener for a successful return from the captcha SDK
     * @param listener The listener callback
     * @return The CaptchaProvider
     */
    fun addSuccessListener(listener: CaptchaSuccessListener): CaptchaProvider

    /**
     * Remove a listener for a successful return from the captcha SDK
     * @param listener The listener callback
     * @return The CaptchaProvider
     */
    fun removeSuccessListener(listener: CaptchaSuccessListener): CaptchaProvider

    /**
     * Add a listener for an errored response return from the captcha SDK
     * @param listener The listener callback
     * @return The CaptchaProvider
     */
    fun addFailureListener(listener: CaptchaFailureListener): CaptchaProvider

    /**
     * Remove a listener for an errored response return from the captcha SDK
     * @param listener The listener callback
     * @return The CaptchaProvider
     */
    fun removeFailureListener(listener: CaptchaFailureListener): CaptchaProvider

    /**
     * Called to create a new captcha client and start verifying user with captcha
     * @param activity App's activity
     */
    fun verify(activity: Activity)

    /**
     * Indicates if the captcha provider has been initialized
     */
    var initialized: Boolean

}
