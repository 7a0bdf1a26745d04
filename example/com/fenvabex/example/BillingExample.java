/*
 * Shows the host's order for billing. It starts the activity, builds BillingManager on it and sets
 * the JNI callback so each answer prints. It then calls the billing entry points one by one. The
 * main looper is drained after some calls so the work they post runs before the next print.
 */
package com.fenvabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvabex.googlemax.BillingManager;
import com.fenvabex.modules.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The host's part: after the start, create BillingManager with the activity and set the callback. */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {
    @Test
    public void billing() {
        ShadowLog.stream = System.out;
        System.out.println("== start: launcher activity");
        // get() returns the created activity; by now its onCreate has started the modules.
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("== new BillingManager(activity), callback set");
        BillingManager billing = new BillingManager(activity);
        // The callback is set before any billing call, so every answer delivered through it is
        // printed with the "callback ->" prefix.
        billing.setIabJniCallback(info -> System.out.println("callback -> " + info));
        idle();
        System.out.println("getOwnedEntitlements -> \"" + billing.getOwnedEntitlements() + "\"");
        System.out.println("== checkSubscriptionStatus");
        billing.checkSubscriptionStatus();
        System.out.println("== purchaseItem gem_pack_1 (the store answers unpaid)");
        billing.purchaseItem("gem_pack_1");
        // Runs the work posted by the purchase before the next step is printed.
        idle();
        System.out.println("== purchaseItem not_in_store");
        billing.purchaseItem("not_in_store");
        System.out.println("== validateUnfinishedTransaction");
        billing.validateUnfinishedTransaction();
        System.out.println("== finishTransaction gem_pack_1");
        billing.finishTransaction("gem_pack_1");
        idle();
        System.out.println("== destroy");
        // Called last, after the work posted by finishTransaction has been drained at the step
        // above.
        billing.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
