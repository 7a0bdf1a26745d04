/*
 * Reads and writes float and string-set values in a named private preferences file. Each
 * getInstance call builds a new wrapper around Context.getSharedPreferences. Every write uses
 * apply, so it reaches disk asynchronously but is visible to reads in the same process at once.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvabex.modules.ModuleProvider;

import java.util.Set;

/**
 * SharedPreferences of the application that ModuleProvider holds, by file name.
 */
public class SPUtils {
    /**
     * File name used by the no-argument getInstance.
     */
    private static final String DEFAULT_NAME = "spUtils";

    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = ModuleProvider.get().getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sp.getStringSet(key, defaultValue);
    }

    public void put(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).apply();
    }
}
