// Stand-in for the Facebook SDK's FacebookSdk: the SDK's start, written to the log (tag "Facebook").
package com.facebook;

import android.util.Log;

public class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
        Log.i("Facebook", "setAutoInitEnabled " + enabled);
    }

    public static void fullyInitialize() {
        Log.i("Facebook", "fullyInitialize");
    }
}
