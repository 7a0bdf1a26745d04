/*
 * Drives the ads module the way the game's native side would. It starts LauncherActivity under
 * Robolectric, sends numbered messages through the ModuleProvider singleton in groups under
 * printed headings, and then tears the activity down. send() forwards a message that returns
 * nothing and then drains the main looper, so work the message posts runs before the next step.
 * ask() uses the returning variant and prints the answer without draining. The activity must be
 * set up first, because its onCreate is what builds the modules that every later call reaches.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for ads: after the start, the messages the game sends and the queries it asks.
 * Native messages show in the log as "I/WJUtils: type,value,message".
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    @Test
    public void ads() {
        // Routing ShadowLog to stdout puts Log output, including the native-message lines, in
        // order with the printed steps.
        ShadowLog.stream = System.out;
        System.out.println("== start: launcher activity");
        // setup() takes the activity through create, start and resume, so ModuleProvider.start has
        // built the modules before the first query.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Runs the work posted during startup so the first queries see its effects.
        idle();
        ask(7050, "");
        ask(138, "");

        System.out.println("== banner");
        send(7010, "");
        send(12, "main");
        ask(36, "");
        ask(57, "");
        ask(102, "");
        send(13, "");
        send(35, "");

        System.out.println("== interstitial");
        ask(118, "");
        send(31, "1");

        System.out.println("== rewarded video");
        ask(52, "");
        send(51, "daily_bonus");

        System.out.println("== MREC feed list");
        send(7004, "");
        send(139, "feed");
        send(140, "");

        System.out.println("== consent");
        send(132, "1");
        send(132, "0");
        send(1310, "");

        System.out.println("== user id, rate dialog, analytics, other queries");
        send(7031, "player-1");
        send(7031, "");
        send(124, "");
        send(124, "");
        // Counts the dialogs still shown after the two sends above.
        System.out.println("rate dialogs shown: " + ShadowDialog.getShownDialogs().size());
        send(7110, "{\"event\":\"level_up\",\"level\":3,\"mode\":\"arena\"}");
        ask(79, "");
        // When no module answers a type, ModuleProvider returns null and the concatenation prints
        // "null".
        ask(4242, "");

        System.out.println("== activity destroy");
        // Pause and destroy reach LauncherActivity's onPause and onDestroy, which forward them to
        // every module.
        controller.pause().stop().destroy();
    }

    private static void send(int type, String message) {
        System.out.println("-> " + type + " \"" + message + "\"");
        ModuleProvider.get().onReceiveCppMessage(type, message);
        // Draining after each send keeps the printed answers in step with the messages sent before
        // them.
        idle();
    }

    private static void ask(int type, String message) {
        // Does not drain the looper, so the answer reflects the state at the moment of the call.
        System.out.println(type + " -> " + ModuleProvider.get().onReceiveCppMessageAndReturn(type, message));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
