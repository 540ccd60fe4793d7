// Stand-in for the hCaptcha Android SDK (not served on Maven Central): widget size (only the size the app uses).
package com.hcaptcha.sdk;

public enum HCaptchaSize {
    COMPACT
}
