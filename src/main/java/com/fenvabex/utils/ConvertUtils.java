/*
 * Converts dp to pixels using the application's display density, rounding to nearest: 50 dp at
 * 2.625 gives 131.
 */
package com.fenvabex.utils;

import com.fenvabex.modules.ModuleProvider;

public class ConvertUtils {
    public static int dip2px(float dpValue) {
        float density = ModuleProvider.get().getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
