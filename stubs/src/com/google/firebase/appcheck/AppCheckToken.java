// Stand-in for Firebase App Check (not served on Maven Central): a token and its expiry.
package com.google.firebase.appcheck;

public class AppCheckToken {
    private final String token;
    final long expireTimeMillis;

    public AppCheckToken(String token, long expireTimeMillis) {
        this.token = token;
        this.expireTimeMillis = expireTimeMillis;
    }

    public String getToken() {
        return token;
    }
}
