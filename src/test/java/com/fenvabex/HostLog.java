package com.fenvabex;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the host stand-ins received in this test, read from the log. */
public final class HostLog {
    /** Native-side messages, each "type,value,message" or "type,message". */
    public static List<String> cpp() {
        return log("WJUtils");
    }

    /** Unity messages, each "gameObject.method(message)". */
    public static List<String> unity() {
        return log("UnityPlayer");
    }

    /** What was written to the log under the tag in this test. */
    public static List<String> log(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }
}
