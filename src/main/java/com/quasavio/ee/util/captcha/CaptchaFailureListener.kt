package com.quasavio.ee.util.captcha

/**
 * Called at most once per verification, after which the listener is removed.
 */
interface CaptchaFailureListener {
    /**
     * Callback when captcha errors returns from the provider SDK
     * @param e Captcha SDK exception
     */
    fun onFailure(e: Exception)
}
