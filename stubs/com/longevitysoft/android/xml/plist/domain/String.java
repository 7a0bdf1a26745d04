// Stand-in for the longevitysoft Android plist library's String: a property list's <string>.
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {
    private java.lang.String value;

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    @Override
    public java.lang.String toString() {
        return value;
    }
}
