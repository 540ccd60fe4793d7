/*
 * Schedules, cancels and reschedules runnables on one shared main-looper Handler, so the callbacks
 * run on the UI thread.
 */
package com.quasavio.ee.util;

import android.os.Handler;
import android.os.Looper;

public class TimeMachine {
    private static Handler sHandler = new Handler(Looper.getMainLooper());


    private TimeMachine(){
    }

    public static void sendMessageToTheFuture(Runnable message, int millisecondsAway) {
        sHandler.postDelayed(message, millisecondsAway);
    }

    public static void cancelMessage(Runnable message) {
        sHandler.removeCallbacks(message);
    }

    public static void resendMessageToTheFuture(Runnable message, int millisecondsAway) {
        // Cancelling first removes pending posts of this runnable, so only the new delayed run
        // remains.
        cancelMessage(message);
        sendMessageToTheFuture(message, millisecondsAway);
    }
}
