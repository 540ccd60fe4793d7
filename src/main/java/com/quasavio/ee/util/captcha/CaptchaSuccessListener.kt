package com.quasavio.ee.util.captcha

/**
 * The token may be null by type, though HCaptcha always passes a non-null value.
 */
interface CaptchaSuccessListener {
    /**
     * Callback when a successful token is passed by the captcha
     * @param token Captcha token succeeding the CAPTCHA verification
     */
    fun onSuccess(token: String?)
}
