/*
 * Implements InnerIdSupplier with every interface method declared native, so support checks and
 * identifier lookups all run through JNI. On the Java side the class only keeps the Context from
 * its constructor, one flag that starts false and four strings that start empty.
 */
package com.bun.miitmdid.supplier.b;

import android.content.Context;

import com.bun.miitmdid.supplier.InnerIdSupplier;
import com.bun.miitmdid.utils.SupplierListener;

public class a implements InnerIdSupplier {
    private Context a;
    private boolean f = false;
    private String b = "";
    private String c = "";
    private String d = "";
    private String e = "";

    /**
     * Stores the context as given, with no null check.
     */
    public a(Context ctx) {
        this.a = ctx;
    }

    /**
     * Each static access$ method takes an instance as its first argument and is native, so any
     * reads or writes of these fields happen outside Java.
     */
    static native Context access$30200(a supplier);

    static native String access$30300(a supplier, String value);

    static native boolean access$30400(a supplier, boolean value);

    static native String access$30500(a supplier);

    static native boolean access$30600(a supplier);

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native boolean isSupported();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native boolean b();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native void a(SupplierListener callBack);

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native void shutDown();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native String getOAID();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native String getVAID();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native String getAAID();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native String getUDID();
}
