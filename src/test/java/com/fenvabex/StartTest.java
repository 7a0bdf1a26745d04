/*
 * Starts the launcher activity under Robolectric and checks that it registers itself with
 * ModuleProvider and that host queries reach the modules. Query 7050 answers "1" once the main
 * looper has run, while an unknown type such as 99999 answers null.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.fenvabex.modules.LauncherActivity;
import com.fenvabex.modules.ModuleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsModulesAndHostMessagesReachThem() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity, ModuleProvider.get().getActivity());
        assertEquals("1", ModuleProvider.get().onReceiveCppMessageAndReturn(7050, ""));
        assertNull(ModuleProvider.get().onReceiveCppMessageAndReturn(99999, ""));
    }
}
