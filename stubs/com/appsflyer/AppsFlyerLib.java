// Stand-in for the AppsFlyer SDK's AppsFlyerLib: the attribution service cannot be reached here,
// so what it receives is written to the log (tag "AppsFlyer"); a purchase sent for validation is
// answered as not validated through the listener the app registered.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final Map<Context, AppsFlyerInAppPurchaseValidatorListener> validatorListeners = new WeakHashMap<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The conversion listener is not used here (the project passes none). */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        Log.i("AppsFlyer", "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.i("AppsFlyer", "start");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + eventValues);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        Log.i("AppsFlyer", "registerValidatorListener");
        validatorListeners.put(context.getApplicationContext(), listener);
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        Log.i("AppsFlyer", "validateAndLogInAppPurchase " + purchaseData + " " + price + " " + currency + " " + additionalParameters);
        final AppsFlyerInAppPurchaseValidatorListener listener = validatorListeners.get(context.getApplicationContext());
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onValidateInAppFailure("validation service not reachable"));
        }
    }
}
