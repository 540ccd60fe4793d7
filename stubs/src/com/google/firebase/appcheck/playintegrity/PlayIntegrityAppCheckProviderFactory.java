// Stand-in for Firebase App Check's Play Integrity provider (not served on Maven Central; the real
// one asks Play services for an integrity verdict): makes a random, URL-safe token valid for one
// hour on this device.
package com.google.firebase.appcheck.playintegrity;

import android.util.Base64;

import com.google.firebase.appcheck.AppCheckProviderFactory;
import com.google.firebase.appcheck.AppCheckToken;

import java.security.SecureRandom;

public class PlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {
    private static final long VALIDITY_MILLIS = 60L * 60L * 1000L;
    private static final PlayIntegrityAppCheckProviderFactory INSTANCE = new PlayIntegrityAppCheckProviderFactory();

    private final SecureRandom random = new SecureRandom();

    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public AppCheckToken newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new AppCheckToken(token, System.currentTimeMillis() + VALIDITY_MILLIS);
    }
}
