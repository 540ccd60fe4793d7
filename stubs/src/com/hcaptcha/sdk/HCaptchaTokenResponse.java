// Stand-in for the hCaptcha Android SDK (not served on Maven Central): the token of a passed verification.
package com.hcaptcha.sdk;

public class HCaptchaTokenResponse {
    private final String tokenResult;
    private final Runnable onUsed;

    HCaptchaTokenResponse(String tokenResult, Runnable onUsed) {
        this.tokenResult = tokenResult;
        this.onUsed = onUsed;
    }

    public String getTokenResult() {
        return tokenResult;
    }

    /** Stops the expiration timer of this token, so no TOKEN_TIMEOUT failure follows. */
    public void markUsed() {
        onUsed.run();
    }
}
