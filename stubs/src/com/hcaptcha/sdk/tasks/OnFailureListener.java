// Stand-in for the hCaptcha Android SDK (not served on Maven Central): failure listener of a verification.
package com.hcaptcha.sdk.tasks;

import com.hcaptcha.sdk.HCaptchaException;

public interface OnFailureListener {
    void onFailure(HCaptchaException exception);
}
