/*
 * Drives IAPUtils against the stub GoogleBillingUtil store: buying, consuming leftovers, restoring
 * and querying details. setUp clears both singletons' instance fields by reflection, so each test
 * gets a fresh plugin and store, and points AppStart.mApp at the application so UserData can
 * write. owned() reads what the store still holds. leaveOver pays for items before init so that
 * they stay owned. In-app items that are consumed drop out of owned(), while noads and vip stay.
 */
package com.alvelix.plugin.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fineboost.core.plugin.AppStart;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPUtilsTest {
    /**
     * coins is consumed once bought; noads and the subscription vip stay owned.
     */
    private static final String CONFIG = "{inApp:['coins'],inAppUnConsume:['noads'],subscription:['vip']}";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> actions = new ArrayList<>();
    private GoogleBillingUtil store;

    @Before
    public void setUp() throws Exception {
        // the plugin and the store start afresh in each test
        for (Class<?> type : new Class<?>[]{IAPUtils.class, GoogleBillingUtil.class}) {
            // The reset needs a static field named instance in both classes; renaming either
            // breaks every test here.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppStart.mApp = RuntimeEnvironment.getApplication();
        // Fetched after the reset, so this is the same fresh singleton the plugin then works with,
        // as the tests rely on.
        store = GoogleBillingUtil.getInstance();
    }

    private IAPUtils init(String config) throws Exception {
        IAPUtils.getInstance().init(activity, new JSONObject(config));
        return IAPUtils.getInstance();
    }

    private List<String> owned() {
        List<String> skus = new ArrayList<>();
        // In-app purchases come before subscriptions, which fixes the order the assertions expect.
        for (Purchase purchase : store.queryPurchasesInApp()) skus.add(purchase.getSku());
        for (Purchase purchase : store.queryPurchasesSubs()) skus.add(purchase.getSku());
        return skus;
    }

    /** Paid before the plugin listens: left over, not consumed. */
    private void leaveOver(String... skus) {
        // The paid setting lasts for the rest of the test, so later purchases succeed too.
        store.setPaid(true);
        for (String sku : skus) store.purchaseInApp(activity, sku);
    }

    @Test
    public void initConsumesLeftoverConsumablesOnceConnectedAndClearsSubStatus() throws Exception {
        leaveOver("coins", "noads");
        init(CONFIG);
        assertEquals(0, activity.getSharedPreferences("UserData", 0).getInt("USER_I_STATUS_SUB", -1));
        // Before the main looper runs, nothing has been consumed yet.
        assertEquals(List.of("coins", "noads"), owned());
        shadowOf(Looper.getMainLooper()).idle();
        // Only coins is consumed; noads, being unconsumed, stays.
        assertEquals(List.of("noads"), owned());
    }

    @Test
    public void aPaidConsumableIsConsumedAndHeardTrue() throws Exception {
        IAPUtils iap = init(CONFIG);
        store.setPaid(true);
        iap.buyItem(activity, "coins", actions::add);
        // The callback has already run without idling the looper, so this purchase answers at
        // once.
        assertEquals(List.of(true), actions);
        assertEquals(List.of(), owned());
    }

    @Test
    public void anUnpaidPurchaseIsHeardFalse() throws Exception {
        // Without setPaid the store answers unpaid: false is heard and vip is not owned.
        init(CONFIG).buyItem(activity, "vip", actions::add);
        assertEquals(List.of(false), actions);
        assertEquals(List.of(), owned());
    }

    @Test
    public void anAlreadyOwnedConsumableIsConsumed() throws Exception {
        leaveOver("coins");
        init(CONFIG).buyItem(activity, "coins", actions::add);
        assertEquals(List.of(), owned());
    }

    @Test
    public void aBlankSkuStartsNoPurchase() throws Exception {
        IAPUtils iap = init("{inApp:['', ' ']}");
        store.setPaid(true);
        iap.buyItem(activity, "", actions::add);
        iap.buyItem(activity, " ", actions::add);
        // Neither true nor false is heard, even though the blank SKUs are in the config.
        assertEquals(List.of(), actions);
    }

    @Test
    public void unconsumablesAndSubscriptionsStayOwnedAndAreRestored() throws Exception {
        // The paid setting from leaveOver also makes the noads and vip purchases below succeed.
        // The last assertion shows that the leftover coins is gone by the end and is not restored.
        leaveOver("coins");
        IAPUtils iap = init(CONFIG);
        // There is no subscription yet; isSub becomes true only after vip is bought.
        assertFalse(iap.isSub());
        iap.buyItem(activity, "noads", actions::add);
        iap.buyItem(activity, "vip", actions::add);
        assertEquals(List.of(true, true), actions);
        assertTrue(iap.isSub());
        List<String> restored = new ArrayList<>();
        iap.restore(restored::addAll);
        assertEquals(List.of("noads", "vip"), restored);
        assertEquals(List.of("noads", "vip"), owned());
    }

    @Test
    public void queryInfoAsksForSubscriptionsOrInAppItems() throws Exception {
        IAPUtils iap = init(CONFIG);
        List<String> answers = new ArrayList<>();
        // Collects each answered SKU together with its item type.
        store.setOnQueryFinishedListener(new GoogleBillingUtil.OnQueryFinishedListener() {
            @Override
            public void onQuerySuccess(String itemType, List<SkuDetails> skuDetailsList) {
                for (SkuDetails details : skuDetailsList) answers.add(itemType + " " + details.getSku());
            }

            @Override
            public void onQueryFail(int resultCode, String itemType, List<SkuDetails> skuDetailsList) {
            }

            @Override
            public void onQueryError() {
            }
        });
        iap.queryInfo(true);
        iap.queryInfo(false);
        // The subscription answer comes first because queryInfo(true) ran first and is answered at
        // once; within in-app, noads comes before coins.
        assertEquals(List.of("subs vip", "inapp noads", "inapp coins"), answers);
    }
}
