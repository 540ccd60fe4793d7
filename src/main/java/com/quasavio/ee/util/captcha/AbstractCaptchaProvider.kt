/*
 * Keeps the listener lists and the initialized flag shared by captcha providers, and passes one
 * result to every registered listener. Subclasses call raiseSuccess or raiseFailure when the SDK
 * answers. Either call then runs shutdown, which empties both lists and clears initialized. Each
 * verification is therefore one-shot, and listeners must be added again before the next one.
 */
package com.quasavio.ee.util.captcha

import com.quasavio.ee.util.log.L

abstract class AbstractCaptchaProvider : CaptchaProvider {
    companion object {
        const val TAG = "AbstractCaptchaProvider"
    }

    override var initialized: Boolean = false
    private var successListeners: MutableList<CaptchaSuccessListener> = ArrayList()
    private var failureListeners: MutableList<CaptchaFailureListener> = ArrayList()

    override fun addSuccessListener(listener: CaptchaSuccessListener): CaptchaProvider {
        this.successListeners.add(listener)
        return this
    }

    override fun removeSuccessListener(listener: CaptchaSuccessListener): CaptchaProvider {
        this.successListeners.remove(listener)
        return this
    }

    override fun addFailureListener(listener: CaptchaFailureListener): CaptchaProvider {
        this.failureListeners.add(listener)
        return this
    }

    override fun removeFailureListener(listener: CaptchaFailureListener): CaptchaProvider {
        this.failureListeners.remove(listener)
        return this
    }

    protected fun raiseSuccess(token: String) {
        try {
            // Listeners run in the order they were added; if one throws, the remaining ones are
            // skipped and the exception is only logged.
            for (listener in successListeners) {
                listener.onSuccess(token)
            }
        } catch (e: Exception) {
            L.error(TAG, "Captcha success listener exception", e)
        } finally {
            shutdown()
        }
    }

    protected fun raiseFailure(e: Exception) {
        try {
            for (listener in failureListeners) {
                listener.onFailure(e)
            }
        } catch (x: Exception) {
            L.error(TAG, "Captcha failure listener exception", x)
        } finally {
            shutdown()
        }
    }

    /**
     * Public, so a caller can also drop all listeners and force re-initialization without any
     * result arriving.
     */
    fun shutdown() {
        successListeners.clear()
        failureListeners.clear()
        initialized = false
    }
}
