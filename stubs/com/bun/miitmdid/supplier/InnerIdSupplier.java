// Stand-in for the OAID SDK's InnerIdSupplier: the methods that a implements. Their behaviour
// is in the SDK's native library, which no project code loads.
package com.bun.miitmdid.supplier;

import com.bun.miitmdid.utils.SupplierListener;

public interface InnerIdSupplier {
    boolean isSupported();

    boolean b();

    void a(SupplierListener callBack);

    void shutDown();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();
}
