// Stand-in for the AppLovin MAX SDK's AppLovinCmpService: the consent form is shown (written to
// the log, tag "AppLovinSdk") and completes without error on the main looper.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        Log.i("AppLovinSdk", "showCmpForExistingUser");
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(null));
    }
}
