package com.quasavio.ee.presentation

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.fragments.OsBackPressHandler
import com.quasavio.ee.feature.account.domain.AndroidAppCheck
import com.quasavio.ee.presentation.common.CardAlertView
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.util.captcha.CaptchaFailureListener
import com.quasavio.ee.util.captcha.CaptchaProvider
import com.quasavio.ee.util.captcha.CaptchaSuccessListener
import com.quasavio.ee.util.captcha.HCaptcha
import com.quasavio.ee.util.log.L
import kotlin.coroutines.cancellation.CancellationException

/**
 * Base fragment that verifies the user with App Check, falling back to captcha when enabled.
 */
abstract class SecurityFragment : BaseFragment() , OsBackPressHandler{

    private lateinit var captchaCardAlertView: CardAlertView
    private val captcha: CaptchaProvider = HCaptcha()
    private var activeSuccessListener: CaptchaSuccessListener? = null
    private var activeFailureListener: CaptchaFailureListener? = null

    /**
     * Indicates if AppCheck is currently in progress to prevent multiple attempts.
     */
    private var isAppCheckInProgress = false

    /**
     * Checks if AppCheck or Captcha is currently in progress.
     *
     * @return true if either AppCheck or Captcha is in progress, otherwise false.
     */
    protected fun isAppCheckOrCaptchaInProgress(): Boolean {
        // Return true if AppCheck is in progress, or if Captcha's card alert is visible
        return isAppCheckInProgress ||
                (::captchaCardAlertView.isInitialized && captchaCardAlertView.parent != null)
    }
    /**
     * Abstract method to check if captcha is enabled.
     * Implement this to return true if the fragment supports captcha.
     */

    protected abstract fun isCaptchaEnabled(): Boolean


    /**
     * Checks if Google Play Services are available.
     *
     * @return false if an error dialog was shown for a resolvable error, otherwise true.
     */
    protected fun checkGoogleApis(): Boolean {
        L.info(TAG,"checking for google apis")
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(requireContext())

        // If Google Play Services is not available
        if (status != ConnectionResult.SUCCESS) {
           val resolvable = googleApiAvailability.isUserResolvableError(status)
            L.info(TAG,"GoogleApiAvailability error: $status, resolvable: $resolvable")
            // showErrorDialogFragment returns true when it shows a dialog, which makes this method
            // return false; an error that cannot be resolved falls through and still returns true.
            if (resolvable) {
                // Prompt user to resolve the error
                return !googleApiAvailability.showErrorDialogFragment(requireActivity(), status,
                    PLAY_SERVICES_RESOLUTION_REQUEST
                )
            }
        }

        return true
    }

    /**
     * Attempts to verify using App Check and handles fallback to Captcha if needed.
     */
    protected suspend fun appCheck(callback: (SecurityToken) -> Unit) {
        // Check if the verification is already in progress, skip if true
        if (isAppCheckInProgress) {
            L.info(TAG, "appCheck is already in progress, skipping")
            return
        }
        // The flag is only set and read here without locking, so concurrent calls are kept out
        // only when they run on the same thread.
        try {
            isAppCheckInProgress = true
            L.info(TAG, "attempting AppCheck")

            // Request an App Check token
            val result = AndroidAppCheck.getToken()
            when (result) {
                is AndroidAppCheck.Result.Success -> {
                    L.info(TAG, "AppCheck succeeded, signing up")
                    // The error part is always null on success.
                    callback(SecurityToken.AppCheck(result.token, null))
                }
                is AndroidAppCheck.Result.Failure -> {
                    if(isCaptchaEnabled()){
                        L.info(TAG, "AppCheck failed, Captcha is enabled, attempting captcha as a fallback")
                        // This returns as soon as the alert is shown, so the finally block clears
                        // the flag while the captcha is still pending;
                        // isAppCheckOrCaptchaInProgress covers that time through the alert's
                        // parent.
                        fallbackToCaptcha(callback)
                    }else{
                        handleErrors(result, callback)
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception is logged and the default error alert is shown.
            L.error(TAG, "AppCheck failed: ${e.message}")
            CardAlertView.default(requireContext(), null)
                .showInContainer(requireActivity().findViewById<View>(android.R.id.content) as ViewGroup)
        } finally {
            // Reset progress flag once done
            isAppCheckInProgress = false
        }
    }



    /**
     * Handles fallback to Captcha when App Check fails.
     */
    private fun fallbackToCaptcha(callback: (SecurityToken) -> Unit) {
        showCaptchaAlert {
            showCaptchaCheckboxWindow(object : CaptchaSuccessListener {
                override fun onSuccess(token: String?) {
                    handleCaptchaSuccess()
                    callback(SecurityToken.Captcha(token.orEmpty(),null))
                }
            }, object : CaptchaFailureListener {
                override fun onFailure(e: Exception) {
                    L.error(TAG,"Captcha verification failed: ${e.message})")
                    handleCaptchaFailure()
                }
            })
        }
    }

    /**
     * Handles scenarios where captcha is successfully completed.
     */
    internal fun handleCaptchaSuccess() {
        L.info(TAG,"Captcha succeeded")
        // captchaCardAlertView is lateinit, so calling this before showCaptchaAlert throws.
        captchaCardAlertView.hide() // Hide captcha card when successful
    }

    /**
     * Handles cancel click
     */
    fun closeCapthcaAlert() {
        L.info(TAG,"Close captcha alert")
        // As with the success path, this throws if no captcha card was ever shown.
        captchaCardAlertView.hide() // Hide captcha card
    }
    /**
     * Handles scenarios where captcha fails.
     */
    internal fun handleCaptchaFailure() {
        // The card stays shown with retry text, and pressing confirm runs the same click handler
        // again and starts a new verification.
        captchaCardAlertView.confirm.title = getString(com.quasavio.ee.core_ui.R.string.captcha_failure_confirm)
        captchaCardAlertView.description.setText(com.quasavio.ee.core_ui.R.string.captcha_failure_description)
    }

    /**
     * Displays a captcha alert with a callback for when the alert is confirmed.
     *
     * @param onAlertOkClick Callback function invoked when the "OK" button in the alert is clicked.
     */
    private fun showCaptchaAlert(onAlertOkClick: () -> Unit) {
        // Each call builds a new card and replaces the field, so hide and the failure text only
        // reach the latest card.
        val cardAlertView = CardAlertView.captcha(requireContext()).also {
            captchaCardAlertView = it
        }

        // With hideOnPositiveClick off, the card stays attached while the captcha runs, so the
        // in-progress check stays true until success or closeCapthcaAlert hides it.
        cardAlertView.apply {
            // Disable dismiss on "OK" button click
            hideOnPositiveClick = false
            // Set the callback to be invoked when the positive (OK) button is clicked
            onPositiveClickListener = onAlertOkClick
            // Show the card alert in the current activity's content view
            showInContainer(requireActivity().findViewById<View>(android.R.id.content) as ViewGroup)
        }
    }
    /**
     * Displays the captcha checkbox window and starts captcha verification.
     */
    private fun showCaptchaCheckboxWindow(
        successListener: CaptchaSuccessListener,
        failureListener: CaptchaFailureListener
    ) {
        try {
            L.info(TAG,"showing captcha")
            activeSuccessListener = successListener
            activeFailureListener = failureListener
            // Register the forwarding listeners only if the CaptchaProvider is not initialized yet
            if(captcha.initialized){
                L.d(TAG,"CaptchaProvider already initialized")
            }else{
                // The registered listeners forward to the listeners of the latest call.
                captcha.addSuccessListener(object : CaptchaSuccessListener {
                    override fun onSuccess(token: String?) {
                        activeSuccessListener?.onSuccess(token)
                    }
                }).addFailureListener(object : CaptchaFailureListener {
                    override fun onFailure(e: Exception) {
                        activeFailureListener?.onFailure(e)
                    }
                })
            }
            captcha.verify(requireActivity())
        } catch (e: Exception) {
            L.error(TAG,"CaptchaProvider initialization failed",e)
        }
    }

    /**
     * Handles errors during the signup process, displaying the appropriate error message.
     * @param error The error type that caused the failure.
     */
    private fun handleErrors(error : AndroidAppCheck.Result.Failure,
                             callback: (SecurityToken) -> Unit){
        L.error(TAG,"signup failed, handling errors")
        // Check if the error is related to missing Google Play Services or GPT
        if (error.isGpsOrGptError) {
            // This string is used only by the fallback branch below.
            val unknownError = getString(R.string.common_unknown)
            val errorText = when {
                error.isGptError -> "Please update the Google Play Store and try again."
                error.isGpsError -> "Please update Google Play Services and try again."
                else -> getString(
                    com.google.android.gms.common.R.string.common_google_play_services_unknown_issue,
                    unknownError
                )
            }

            // Display the error alert for Google Play Services issues
            CardAlertView.default(requireContext(), errorText)
                .showInContainer(requireActivity().findViewById<View>(android.R.id.content) as ViewGroup)

        } else {
            // A non-blank message goes back to the caller as an AppCheck token of "unknown" with
            // the message attached, so callers must check the error field before using the token.
            val errorMsg = error.message
            if (errorMsg.isNotBlank()) {
                // Pass the error message back to the caller
                L.error(TAG, error.message)
                callback(SecurityToken.AppCheck("unknown",errorMsg))
            }
            else {
                // Show the default error alert
                CardAlertView.default(requireContext(), null)
                    .showInContainer(requireActivity().findViewById<View>(android.R.id.content) as ViewGroup)
            }
        }
    }

    companion object {
        private const val TAG = "SecurityFragment"
        /**
         * The request code identifies the resolution dialog's result when it returns to the
         * activity.
         */
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 100
    }
}
