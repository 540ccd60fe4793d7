// Stand-in for the hCaptcha Android SDK (not served on Maven Central): called when the challenge shows.
package com.hcaptcha.sdk.tasks;

public interface OnOpenListener {
    void onOpen();
}
