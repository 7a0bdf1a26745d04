// Stand-in for the longevitysoft Android plist library's PListXMLHandler: builds the PList of
// domain objects from what dd-plist parsed.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.util.Map;

public class PListXMLHandler {
    private PList plist;

    public PList getPlist() {
        return plist;
    }

    void setRoot(NSObject root) {
        plist = new PList(convert(root));
    }

    /** Arrays and dictionaries keep their shape; every other value becomes a String of its text. */
    private static PListObject convert(NSObject object) {
        if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) object).getArray()) {
                array.add(convert(item));
            }
            return array;
        }
        if (object instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                dict.put(entry.getKey(), convert(entry.getValue()));
            }
            return dict;
        }
        com.longevitysoft.android.xml.plist.domain.String string = new com.longevitysoft.android.xml.plist.domain.String();
        string.setValue(String.valueOf(object.toJavaObject()));
        return string;
    }
}
