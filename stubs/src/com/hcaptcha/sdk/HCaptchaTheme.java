// Stand-in for the hCaptcha Android SDK (not served on Maven Central): widget theme (only the theme the app uses).
package com.hcaptcha.sdk;

public enum HCaptchaTheme {
    LIGHT
}
