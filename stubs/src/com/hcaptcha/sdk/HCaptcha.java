// Stand-in for the hCaptcha Android SDK (not served on Maven Central, and its challenge needs a
// web view and the network): the challenge is passed locally. verifyWithHCaptcha() reports
// "open", then hands a fresh random token to the success listeners, both posted on the main
// looper. A token not marked used within the configured expiration fails with TOKEN_TIMEOUT;
// failures go through the retry predicate first. reset() cancels whatever is pending.
package com.hcaptcha.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hcaptcha.sdk.tasks.OnFailureListener;
import com.hcaptcha.sdk.tasks.OnOpenListener;
import com.hcaptcha.sdk.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HCaptcha {
    private static final String TAG = "hCaptcha";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<HCaptchaTokenResponse>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnOpenListener> openListeners = new ArrayList<>();
    private HCaptchaConfig config;
    /** Bumped by reset and by each verification, so stale posted work does nothing. */
    private int generation;

    private HCaptcha() {
    }

    /** The activity is not touched here, so this may run before the activity is created. */
    public static HCaptcha getClient(Activity activity) {
        return new HCaptcha();
    }

    public HCaptcha setup(HCaptchaConfig config) {
        this.config = config;
        if (config != null && config.diagnosticLog) {
            Log.d(TAG, "setup: size=" + config.size + ", theme=" + config.theme + ", locale=" + config.locale);
        }
        return this;
    }

    public HCaptcha addOnSuccessListener(OnSuccessListener<HCaptchaTokenResponse> listener) {
        successListeners.add(listener);
        return this;
    }

    public HCaptcha addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public HCaptcha addOnOpenListener(OnOpenListener listener) {
        openListeners.add(listener);
        return this;
    }

    public HCaptcha verifyWithHCaptcha() {
        final int run = ++generation;
        final HCaptchaConfig cfg = config;
        handler.post(() -> {
            if (run != generation) return;
            if (cfg == null || cfg.siteKey == null || cfg.siteKey.trim().isEmpty()) {
                fail(run, cfg, new HCaptchaException(HCaptchaException.INVALID_DATA, "No site key: call setup() with a configuration first"));
                return;
            }
            for (OnOpenListener l : new ArrayList<>(openListeners)) l.onOpen();
            if (run != generation) return;
            pass(run, cfg);
        });
        return this;
    }

    public void reset() {
        generation++;
        handler.removeCallbacksAndMessages(null);
    }

    private void pass(final int run, final HCaptchaConfig cfg) {
        final Runnable expire = () -> {
            if (run != generation) return;
            fail(run, cfg, new HCaptchaException(HCaptchaException.TOKEN_TIMEOUT, "Token expired"));
        };
        HCaptchaTokenResponse response = new HCaptchaTokenResponse(UUID.randomUUID().toString(), () -> handler.removeCallbacks(expire));
        handler.postDelayed(expire, cfg.tokenExpiration * 1000L);
        for (OnSuccessListener<HCaptchaTokenResponse> l : new ArrayList<>(successListeners)) l.onSuccess(response);
    }

    private void fail(int run, HCaptchaConfig cfg, HCaptchaException e) {
        if (cfg != null && cfg.retryPredicate != null && cfg.retryPredicate.shouldRetry(cfg, e)) {
            verifyWithHCaptcha();
            return;
        }
        for (OnFailureListener l : new ArrayList<>(failureListeners)) l.onFailure(e);
    }
}
