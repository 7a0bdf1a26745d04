package com.fenvabex;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the host stand-ins received in this test, read from the log. */
public final class HostLog {
    /** Native-side messages, each "type,value,message" or "type,message". */
    public static List<String> cpp() {
        return messages("WJUtils");
    }

    /** Unity messages, each "gameObject.method(message)". */
    public static List<String> unity() {
        return messages("UnityPlayer");
    }

    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }
}
