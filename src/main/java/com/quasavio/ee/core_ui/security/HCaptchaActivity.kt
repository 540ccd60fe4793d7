/*
 * Runs an hCaptcha challenge in its own activity and returns the outcome to the caller. On create
 * it sets up the SDK client from an injected config, attaches success and failure listeners, then
 * starts verification. Success finishes with RESULT_OK and a token extra, while failure finishes
 * with RESULT_CANCELED and an error-message extra. Callers start it with launcherIntent and read
 * the result intent with the extension functions.
 */
package com.quasavio.ee.core_ui.security

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.touchlab.kermit.Logger
import com.hcaptcha.sdk.HCaptcha
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class HCaptchaActivity : AppCompatActivity(), KoinComponent {
    private val config: HCaptchaConfig by inject()

    private val log: Logger by inject(parameters = { parametersOf("HCaptchaActivity") })

    private val hCaptcha = HCaptcha.getClient(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup must run before verifyWithHCaptcha so the challenge uses the site key, size,
        // locale and theme from the config.
        hCaptcha.setup(config.asSdkConfig())

        hCaptcha
            .addOnSuccessListener { response ->
                val intent = Intent().apply { putExtra(ARGS_TOKEN, response.tokenResult) }
                // The client is reset before finishing on either outcome, so the challenge does
                // not stay open after the result is set.
                hCaptcha.reset()
                setResult(RESULT_OK, intent)
                finish()
            }
            .addOnFailureListener { e ->
                log.d("hCaptcha failed: ${e.message} (${e.statusCode})")
                val intent = Intent().apply { putExtra(ARGS_ERROR, e.message) }
                hCaptcha.reset()
                setResult(RESULT_CANCELED, intent)
                finish()
            }
            .addOnOpenListener { log.d("hCaptcha is now visible.") }

        // Verification starts only after all listeners are attached.
        hCaptcha.verifyWithHCaptcha()
    }

    companion object {

        /**
         * The extra keys stay private, so callers read results only through extractToken and
         * extractError.
         */
        private const val ARGS_TOKEN = "args.token"

        private const val ARGS_ERROR = "args.error"

        @JvmStatic
        fun launcherIntent(context: Context): Intent = Intent(context, HCaptchaActivity::class.java)

        /**
         * Returns null when the intent has no extras or no token was put, as on a canceled result.
         */
        fun Intent.extractToken(): String? {
            val args = extras
            return args?.getString(ARGS_TOKEN)
        }

        fun Intent.extractError(): String? {
            val args = extras
            return args?.getString(ARGS_ERROR)
        }
    }
}
