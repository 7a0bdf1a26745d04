// Stand-in for the longevitysoft Android plist library's Array: a property list's <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Array extends PListObject implements Iterable<PListObject> {
    private final List<PListObject> items = new ArrayList<>();

    public void add(PListObject item) {
        items.add(item);
    }

    @Override
    public Iterator<PListObject> iterator() {
        return items.iterator();
    }

    @Override
    public java.lang.String toString() {
        return items.toString();
    }
}
