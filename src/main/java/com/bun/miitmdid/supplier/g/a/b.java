/*
 * Keeps process-wide state in static fields: a Context, an instance of supplier class a, three c
 * references, a lock object, a HandlerThread with its Handler, a flag and four strings. The
 * private constructor blocks construction from outside. The static a(Context) returns a b, and
 * every method body is native.
 */
package com.bun.miitmdid.supplier.g.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.bun.miitmdid.supplier.b.a;

public class b {
    private static Context a;
    private static a d;
    private static c e = null;
    private static c f = null;
    private static c g = null;
    /**
     * Only the lock is created when the class loads. The other references start as null and the
     * flag as false.
     */
    private static Object h = new Object();
    private static HandlerThread i = null;
    private static Handler j = null;
    private static boolean b = false;
    private static String k = null;
    private static String l = null;
    private static String m = null;
    private static String n = null;
    private static b c = null;

    private b() {
    }

    public native String b();

    public native boolean a();

    public native String a(String str);

    public native String b(String str);

    private static native void f();

    private static native void a(Context context, int i, String message);

    public native void a(int what, String message);

    private native void b(int what, String message);

    public static native String a(String params, String miituniqueid);

    public static native b a(Context ctx);

    public static native void c();

    static native String access$30200(String key);

    static native a access$30300();

    static native Object access$30400();
}
