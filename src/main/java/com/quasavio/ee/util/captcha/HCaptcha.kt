/*
 * Adapts the hCaptcha SDK client to CaptchaProvider. verify calls initialize when needed, which
 * creates the client and routes its success and failure callbacks to raiseSuccess and
 * raiseFailure. It then builds a compact, light-themed config in the device language, and only
 * after that sets initialized. The inherited handlers call shutdown after every outcome, so the
 * next verify builds a fresh client.
 */
package com.quasavio.ee.util.captcha

import android.app.Activity
import android.util.Log

class HCaptcha : AbstractCaptchaProvider() {
    companion object {
        const val TAG = "HCaptcha"
    }

    /**
     * Assigned in initialize before configureHCaptcha and verifyWithHCaptcha read it.
     */
    private lateinit var hCaptchaClient: com.hcaptcha.sdk.HCaptcha

    // Set token expiration to 5 minutes
    private val tokenExpirationInSeconds: Long = 300L

    /**
     * Configures and initializes the hCaptcha plugin.
     *
     * @param activity Your application's main activity.
     */
    @Throws(Exception::class)
    fun initialize(activity: Activity): CaptchaProvider {
        try {
            Log.i(TAG, "initializing hCaptcha client")

            hCaptchaClient = com.hcaptcha.sdk.HCaptcha.getClient(activity)
            hCaptchaClient.addOnSuccessListener { response ->
                val tokenResult = response.getTokenResult()
                Log.i(TAG, "hCaptcha verification successful")
                Log.d(TAG, "Token received")

                // Mark the token response as used.
                response.markUsed()
                // The token is marked used before it reaches the listeners; once raiseSuccess
                // returns, this provider has no listeners and is uninitialized.
                raiseSuccess(tokenResult!!)
            }

            hCaptchaClient.addOnFailureListener { e ->
                Log.e(TAG, "hCaptcha failed: ${e.message} (${e.statusCode})")
                // Failure listeners receive the HCaptchaException itself, which carries the
                // statusCode logged above.
                raiseFailure(e)
            }

            hCaptchaClient.addOnOpenListener {
                Log.i(TAG, "hCaptcha is now visible")
            }

            val siteKey = "YOUR_HCAPTCHA_SITE_KEY"
            Log.d(TAG, "site key: $siteKey")
            // A blank key throws IllegalStateException, which the HCaptchaException catch below
            // does not intercept, so it propagates with initialized still false.
            if (siteKey.isBlank()) {
                 throw IllegalStateException("hCaptcha site key not found in build config from env")
            }

            // Use the device's current locale.
            val locale = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // >= Android 7.0
                activity.resources.configuration.locales[0]!!
            } else {
                // < Android 7.0
                @Suppress("DEPRECATION")
                activity.resources.configuration.locale!!
            }
            // For example, a German locale yields "de"; if this is null, "en" is passed instead.
            val language: String? = locale.language

            configureHCaptcha(
                siteKey,
                language ?: "en",
                com.hcaptcha.sdk.HCaptchaSize.COMPACT,
                com.hcaptcha.sdk.HCaptchaTheme.LIGHT,
                false
            )
        } catch (e: com.hcaptcha.sdk.HCaptchaException) {
            // There was a problem trying to setup the HCaptcha client.
            Log.e(TAG, "hCaptcha client initialization failed with code ${e.statusCode}: ${e.message}")
            // Rethrown after logging, so the error also reaches verify's caller and initialized is
            // not set.
            throw e
        }

        initialized = true
        Log.i(TAG, "hCaptcha initialization succeeded")
        return this
    }

    private fun configureHCaptcha(
        siteKey: String,
        language: String,
        size: com.hcaptcha.sdk.HCaptchaSize,
        theme: com.hcaptcha.sdk.HCaptchaTheme,
        diagnosticLog: Boolean
    ) {
        Log.i(TAG, "configuring hCaptcha for language '$language' in '$size' size with a '$theme' theme")

        // Do not retry; every failure reaches the failure listeners
        val noRetry = com.hcaptcha.sdk.IHCaptchaRetryPredicate { _, _ ->
            false
        }

        val builder =
            com.hcaptcha.sdk.HCaptchaConfig.builder()
                .siteKey(siteKey)
                .size(size)
                .locale(language)
                .theme(theme)
                .tokenExpiration(tokenExpirationInSeconds)
                .retryPredicate(noRetry)

        // The only caller, initialize, passes false, so diagnostics stay off.
        if (diagnosticLog) {
            /* Enable logging to see detailed diagnostics during development */
            builder.diagnosticLog(true)
        }

        // Setup the client to use the configuration.
        hCaptchaClient.setup(builder.build())
    }

    @Throws(Exception::class)
    override fun verify(activity: Activity) {
        try {
            if (!initialized) {
                initialize(activity)
            } else {
                Log.i(TAG, "hCaptcha client is already initialized")
            }

            // Start hCaptcha verification flow.
            Log.i(TAG, "Showing Captcha verification to user")
            // The result arrives later through the callbacks registered in initialize, not as a
            // return value.
            hCaptchaClient.verifyWithHCaptcha()
        } catch (e: Exception) {
            Log.e(TAG, "hCaptcha verification failed: ${e.message}")
            // Any exception, including the IllegalStateException from initialize, is logged here
            // and rethrown to the caller.
            throw e
        }
    }
}
