// Stand-in for Firebase Analytics: the service cannot be reached here, so each event is written
// to the log (tag "FirebaseAnalytics") as "event {param=value, ...}".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Log.i("FirebaseAnalytics", name + " " + values);
    }

    public static class Param {
        public static final String AD_UNIT_NAME = "ad_unit_name";
    }
}
