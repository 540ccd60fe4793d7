// Stand-in for the hCaptcha Android SDK (not served on Maven Central): a failed verification with its status code.
package com.hcaptcha.sdk;

public class HCaptchaException extends Exception {
    /** The client was not set up with a configuration before verifying. */
    static final int INVALID_DATA = 8;
    /** The token was neither used nor reset within the configured expiration. */
    static final int TOKEN_TIMEOUT = 16;

    private final int statusCode;

    HCaptchaException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
