// Stand-in for the game's native side: a message to it is written to the log (tag "WJUtils")
// as "type,value,message", or "type,message" for the two-argument form.
package wj.utils;

import android.util.Log;

public class WJUtils {
    public static void sendMessageToCpp(int type, int value, String message) {
        Log.i("WJUtils", type + "," + value + "," + message);
    }

    public static void sendMessageToCpp(int type, String message) {
        Log.i("WJUtils", type + "," + message);
    }
}
