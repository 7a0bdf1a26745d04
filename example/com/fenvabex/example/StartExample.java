/*
 * Shows that the answer to query 7050 depends on how far the activity's start has run. It asks
 * once after create() alone, and again after start, resume and draining the main looper.
 */
package com.fenvabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.modules.LauncherActivity;
import com.fenvabex.modules.ModuleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The host's part: start the launcher activity, then ask the modules through ModuleProvider. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        System.out.println("== start: launcher activity");
        // create() alone already runs onCreate and so ModuleProvider.start, which means the first
        // query reaches the built modules.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).create();
        System.out.println("7050 before the SDK callback -> " + ModuleProvider.get().onReceiveCppMessageAndReturn(7050, ""));
        controller.start().resume();
        // Runs the work posted during start and resume, which the printed label calls the SDK
        // callback, before the second query.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("7050 after the SDK callback -> " + ModuleProvider.get().onReceiveCppMessageAndReturn(7050, ""));
    }
}
