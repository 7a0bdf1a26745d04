// Stand-in for the longevitysoft Android plist library's Dict: a property list's <dict> of
// string values by key.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<>();

    public void put(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    /** The string under key; null when there is none (ClassCastException when it is no string). */
    public String getConfiguration(java.lang.String key) {
        return (String) configMap.get(key);
    }

    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        String value = getConfiguration(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public java.lang.String toString() {
        return configMap.toString();
    }
}
