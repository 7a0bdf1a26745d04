package com.fenvabex.ads.googlemax;

import android.text.TextUtils;

public class Validator {
    /**
     * An ad unit ID is usable when it is set: null (meta-data missing) or empty is not.
     */
    public static boolean idIsValid(String id) {
        return !TextUtils.isEmpty(id);
    }
}
