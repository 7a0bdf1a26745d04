/*
 * Drives BillingManager against the PlayStore helper and a local ValidationServer, collecting
 * every host callback string in order in host. Host messages are fields joined by "##@##", led by
 * a numeric code. start builds a manager, attaches the callback and runs the main looper so
 * connection and catalogue queries finish. validatePending seeds an unvalidated order before
 * validation runs, and stopServer shuts the server after every test.
 */
package com.fenvabex.googlemax;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.fenvabex.HostLog;
import com.fenvabex.modules.LauncherActivity;
import com.fenvabex.utils.SPUtils;

import example.iapreport.ValidationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/** BillingManager as the host drives it: created with the activity after the start, callback set. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static final String GEMS = "gem_pack_1";
    private static final String NO_ADS = "no_ads";
    private static final String VIP = "vip_month";
    private static final String NO_ENTITLEMENT = "12100##@##NoEntitlement";
    /**
     * Key, in the "validate" file, of the set of order JSON strings still awaiting validation.
     */
    private static final String UNFINISHED = "pay_validate_un_finish";

    /**
     * Filled in arrival order, so index 0 is the start's entitlement report and index 1 the first
     * reply after it.
     */
    private final List<String> host = new ArrayList<>();
    private Activity activity;
    private BillingManager billing;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        ValidationServer.stop();
    }

    @Test
    public void startWritesTheCatalogueAndSyncsNoEntitlement() throws Exception {
        start();
        assertEquals(List.of(NO_ENTITLEMENT), host);
        // The catalogue cache is a plist in the app's external files directory; each id, price and
        // currency must appear as a whole string element.
        String cache = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "store/productInfo.plist").toPath()), UTF_8);
        for (String s : new String[] {GEMS, "$0.99", NO_ADS, "2.99", VIP, "$4.99", "USD"}) {
            assertTrue(s, cache.contains("<string>" + s + "</string>"));
        }
    }

    @Test
    public void withoutProductDetailsTheStartUsesSkuDetails() {
        PlayStore.setProductDetailsSupported(activity, false);
        start();
        assertEquals(List.of(NO_ENTITLEMENT), host);
        // Without product details, the start falls back to the SkuDetails query, as its log line
        // shows, and still reports no entitlement.
        assertTrue(logs("FENVABEX_GP_IAB").anyMatch("onSkuDetailsResponse()-----SkuDetails"::equals));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndUnknownIdFails() {
        start().purchaseItem(GEMS);
        idle();
        // Buying without a prepared payment fails with a dialog and code 100 for the item; an id
        // missing from the store gives a 400 message.
        assertEquals("Purchase Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        billing.purchaseItem("not_in_store");
        assertEquals("12110##@##100##@##" + GEMS, host.get(1));
        assertTrue(host.get(2).startsWith("12110##@##400##@##"));
    }

    @Test
    public void paidPurchaseIsRefusedWithoutTheLicenceKey() {
        start();
        PlayStore.payNextFlow(activity);
        billing.purchaseItem(GEMS);
        idle();
        // The paid purchase is skipped because its signature does not verify, so the host hears
        // nothing beyond the start.
        assertTrue(logs("FENVABEX_GP_IAB").anyMatch(m -> m.endsWith("but signature is bad. Skipping...")));
        assertEquals(List.of(NO_ENTITLEMENT), host);
    }

    @Test
    public void ownedEntitlementIsSyncedKeptAndAlreadyOwned() {
        PlayStore.own(activity, NO_ADS);
        start().purchaseItem(NO_ADS);
        idle();
        // An owned entitlement replaces NoEntitlement in the start message, and buying it again
        // reports code 1 with a success dialog.
        assertEquals(List.of("12100##@##" + NO_ADS, "12110##@##1##@##" + NO_ADS), host);
        assertEquals("Purchase Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(NO_ADS, billing.getOwnedEntitlements());
        billing.destroy();
        assertTrue(logs("PlayBilling").anyMatch("endConnection"::equals));
    }

    @Test
    public void serverStatusZeroCompletesThePurchaseAndFinishConsumesIt() throws Exception {
        ValidationServer.start();
        Purchase p = validatePending();
        assertTrue(HostLog.cpp().contains("7115,0," + GEMS));
        // The reply carries the product, the licence key value, and the purchase's JSON, signature
        // and token, in that order.
        assertEquals(String.join("##@##", "12110", "0", GEMS, "PLAY_CONSOLE_LICENCE_KEY_NOT_SET",
                p.getOriginalJson(), p.getSignature(), p.getPurchaseToken()), host.get(1));
        assertTrue(logs("AppsFlyer").anyMatch(m -> m.startsWith("validateAndLogInAppPurchase")));
        // A successful validation removes the kept order, leaving an empty set rather than null.
        assertTrue(kept().isEmpty());
        billing.finishTransaction(GEMS);
        idle();
        // finishTransaction consumes the purchase, so the store no longer holds its token.
        assertFalse(PlayStore.holds(p.getPurchaseToken()));
    }

    @Test
    public void serverStatusTenCompletesWithoutAppsFlyerEvent() throws Exception {
        ValidationServer.start();
        ValidationServer.answer(10);
        validatePending();
        assertTrue(HostLog.cpp().contains("7115,0," + GEMS));
        assertTrue(host.get(1).startsWith("12110##@##0##@##" + GEMS + "##@##"));
        // Status 10 still completes the purchase but sends no AppsFlyer validation event.
        assertTrue(logs("AppsFlyer").noneMatch(m -> m.startsWith("validateAndLogInAppPurchase")));
    }

    @Test
    public void invalidReceiptFinishesTheTransaction() throws Exception {
        ValidationServer.start();
        ValidationServer.answer(-1);
        // Status -1 reports code 200, sends no 7115 native message and still consumes the
        // purchase.
        Purchase p = validatePending();
        assertEquals("12110##@##200##@##" + GEMS, host.get(1));
        assertFalse(HostLog.cpp().contains("7115,0," + GEMS));
        assertFalse(PlayStore.holds(p.getPurchaseToken()));
    }

    @Test
    public void failedPostKeepsTheOrderForTheNextStart() throws Exception {
        ValidationServer.start();
        ValidationServer.fail();
        Purchase p = validatePending();
        assertEquals("12110##@##210##@##" + GEMS, host.get(1));
        // A failed post keeps the order JSON for a later start and leaves the purchase unconsumed.
        assertEquals(Set.of("{\"id\":\"" + p.getOrderId() + "\"}"), kept());
        assertTrue(PlayStore.holds(p.getPurchaseToken()));
    }

    @Test
    public void nothingPendingToValidate() {
        start().validateUnfinishedTransaction();
        assertEquals("12110##@##220##@##", host.get(1));
    }

    @Test
    public void noSubscriptionGoesToTheHostOrTheNativeSide() {
        start().checkSubscriptionStatus();
        billing.setValidationType(BillingManager.ValidationType.None);
        billing.checkSubscriptionStatus();
        // Across the default validation type and then None, a missing subscription is reported as
        // -1; the test expects it both in host and as native message 127.
        assertEquals("12200##@##-1", host.get(1));
        assertTrue(HostLog.cpp().contains("127,0,-1"));
    }

    @Test
    public void ownedSubscriptionExpiresOnePeriodAfterItsPurchase() {
        Purchase p = PlayStore.own(activity, VIP);
        // Expiry in seconds is purchase time plus 31 days: a purchase at 1,000,000 s expires at
        // 1,000,000 + 2,678,400 = 3,678,400.
        String expiry = "12200##@##" + (p.getPurchaseTime() / 1000 + 31 * 86400);
        start().checkSubscriptionStatus();
        assertEquals(String.valueOf(p.getPurchaseTime() / 1000), activity.getSharedPreferences("userdatas", 0).getString("SubscriptionPurchaseTime", ""));
        // Cleared before a second start on the SkuDetails path, which must report the same expiry
        // again.
        activity.getSharedPreferences("userdatas", 0).edit().clear().commit();
        PlayStore.setProductDetailsSupported(activity, false);
        start().checkSubscriptionStatus();
        assertEquals(List.of(NO_ENTITLEMENT, expiry, NO_ENTITLEMENT, expiry), host);
    }

    private BillingManager start() {
        billing = new BillingManager(activity);
        billing.setIabJniCallback(host::add);
        // Runs queued main-thread work so connection, queries and start messages finish before the
        // test continues.
        idle();
        return billing;
    }

    /** A consumable paid at the last run, its order id kept unvalidated: the start finds it, the host validates it. */
    private Purchase validatePending() throws InterruptedException {
        Purchase p = PlayStore.own(activity, GEMS);
        SPUtils.getInstance("validate").put(UNFINISHED, Collections.singleton("{\"id\":\"" + p.getOrderId() + "\"}"));
        start().validateUnfinishedTransaction();
        // The validation answer depends on real time, not the looper clock. The loop therefore
        // sleeps 10 ms between idles until the Google Validate log appears, giving up after 500
        // rounds, about 5 s.
        for (int i = 0; i < 500 && logs("FENVABEX_GP_IAB").noneMatch(m -> m.startsWith("Google Validate")); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        return p;
    }

    private static Set<String> kept() {
        return SPUtils.getInstance("validate").getStringSet(UNFINISHED, null);
    }

    private static Stream<String> logs(String tag) {
        return HostLog.log(tag).stream();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
