// Stand-in for the OAID SDK's SupplierListener: only used as a parameter type by a.
package com.bun.miitmdid.utils;

public interface SupplierListener {
}
