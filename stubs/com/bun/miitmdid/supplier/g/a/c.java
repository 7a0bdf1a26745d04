// Stand-in for the OAID SDK's c: only used as a field type by b.
package com.bun.miitmdid.supplier.g.a;

public class c {
}
