// Stand-in for the longevitysoft Android plist library's PListObject: any value of a property list.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
