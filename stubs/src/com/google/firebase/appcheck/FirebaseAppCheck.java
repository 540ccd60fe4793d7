// Stand-in for Firebase App Check (not served on Maven Central; the real one attests the device
// through Play services): one process-wide instance that, once a provider factory is installed,
// hands out that factory's tokens through a play-services Task, reusing a cached token until it
// expires unless forceRefresh is set. Without a factory the task fails.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    private AppCheckProviderFactory factory;
    private AppCheckToken cached;

    private FirebaseAppCheck() {
    }

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public synchronized void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.factory = factory;
        this.cached = null;
    }

    public synchronized Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        if (factory == null) {
            return Tasks.forException(new FirebaseException("No AppCheckProvider installed."));
        }
        if (forceRefresh || cached == null || cached.expireTimeMillis <= System.currentTimeMillis()) {
            cached = factory.newToken();
        }
        return Tasks.forResult(cached);
    }
}
