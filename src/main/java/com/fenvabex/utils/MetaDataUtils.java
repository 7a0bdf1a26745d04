package com.fenvabex.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenvabex.modules.ModuleProvider;

public class MetaDataUtils {
    /**
     * The manifest meta-data value under the key as a String, whatever type it was read as; null
     * when there is none.
     */
    public static String getValueCaseToString(String key) {
        Application app = ModuleProvider.get().getApplication();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("meta-data " + key + " not read: " + e.getMessage());
            return null;
        }
    }
}
