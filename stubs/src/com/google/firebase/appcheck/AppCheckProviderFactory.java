// Stand-in for Firebase App Check (not served on Maven Central): a source of attestation tokens.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
    /** Makes a new token; called by FirebaseAppCheck when no valid cached token may be used. */
    AppCheckToken newToken();
}
