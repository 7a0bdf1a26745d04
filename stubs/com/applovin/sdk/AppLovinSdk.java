// Stand-in for the AppLovin MAX SDK's AppLovinSdk: the ad service cannot be reached here, so what
// it receives is written to the log (tag "AppLovinSdk") and initialisation calls back on the main
// looper with the user's consent geography.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    /** Test switches; a test that sets one resets it. Every ad load answers no fill while set. */
    public static boolean noFill = false;
    /** Where the service places the user. */
    public static AppLovinSdkConfiguration.ConsentFlowUserGeography geography = AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk();
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initializeSdk");
        final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(geography);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    public void setMediationProvider(String provider) {
        Log.i("AppLovinSdk", "setMediationProvider " + provider);
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger");
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i("AppLovinSdk", "setUserIdentifier " + userIdentifier);
    }

    public AppLovinCmpService getCmpService() {
        return new AppLovinCmpService();
    }
}
