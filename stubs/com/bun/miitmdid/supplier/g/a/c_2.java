// Stand-in for the OAID SDK's c_2: only used as a field type by b_2.
package com.bun.miitmdid.supplier.g.a;

public class c_2 {
}
