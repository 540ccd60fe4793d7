// Stand-in for the hCaptcha Android SDK (not served on Maven Central): success listener of a verification.
package com.hcaptcha.sdk.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
