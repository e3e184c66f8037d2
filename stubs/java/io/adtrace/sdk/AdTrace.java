/*
 * Stand-in for the AdTrace analytics SDK (served by no registry). An analytics service is not
 * rebuilt: events and push tokens are only written to the log, nothing is sent.
 */
package io.adtrace.sdk;

import android.content.Context;
import android.util.Log;

public class AdTrace {

    private static final String TAG = "AdTrace";

    public static void trackEvent(AdTraceEvent event) {
        Log.d(TAG, "event " + event.getEventToken());
    }

    public static void setPushToken(String token, Context context) {
        Log.d(TAG, "push token " + token);
    }
}
