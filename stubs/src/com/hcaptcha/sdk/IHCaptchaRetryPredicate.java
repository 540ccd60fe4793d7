// Stand-in for the hCaptcha Android SDK (not served on Maven Central): decides whether a failed verification is retried.
package com.hcaptcha.sdk;

public interface IHCaptchaRetryPredicate {
    boolean shouldRetry(HCaptchaConfig config, HCaptchaException exception);
}
