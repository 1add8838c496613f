package com.yifants.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for the billing helper: an in-memory store of owned purchases. Unpaid until a test's own setPaid(true). */
public class GoogleBillingUtil {
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ERROR = 6;

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int billingResponseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String itemType, List<SkuDetails> skuDetailsList);

        void onQueryFail(int resultCode, String itemType, List<SkuDetails> skuDetailsList);

        void onQueryError();
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int purchaseType, Purchase purchaseResult);

        void onPurchasePending(int purchaseType, Purchase purchaseResult);

        void onPurchaseCanceled();

        void onPurchaseFailed(int purchaseType);

        void onPurchaseError(String msg);
    }

    private static GoogleBillingUtil instance;
    private boolean paid = false;
    private String[] inAppSkus = {};
    private String[] subsSkus = {};
    private final List<Purchase> ownedInApp = new ArrayList<>();
    private final List<Purchase> ownedSubs = new ArrayList<>();
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnPurchaseFinishedListener purchaseListener;

    public static GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        inAppSkus = skus;
        return this;
    }

    public GoogleBillingUtil setSubsSKUS(String[] skus) {
        subsSkus = skus;
        return this;
    }

    /** Consuming is left to the caller here. */
    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        setupListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        queryListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        purchaseListener = listener;
        return this;
    }

    /** The setup is reported on the main thread, as the store's connection does. */
    public GoogleBillingUtil build(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (setupListener != null) setupListener.onSetupSuccess();
        });
        return this;
    }

    public List<Purchase> queryPurchasesInApp() {
        return new ArrayList<>(ownedInApp);
    }

    public List<Purchase> queryPurchasesSubs() {
        return new ArrayList<>(ownedSubs);
    }

    public void consumeAsync(String purchaseToken) {
        ownedInApp.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }

    /**
     * Ignores the activity and settles at once, with no purchase screen, where the real helper
     * launches Google Play's billing flow.
     */
    public void purchaseInApp(Activity activity, String sku) {
        purchase(ownedInApp, sku);
    }

    public void purchaseSubs(Activity activity, String sku) {
        purchase(ownedSubs, sku);
    }

    public void queryInventoryInApp() {
        query("inapp", inAppSkus);
    }

    public void queryInventorySubs() {
        query("subs", subsSkus);
    }

    private void purchase(List<Purchase> owned, String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                if (purchaseListener != null) purchaseListener.onPurchasePending(ITEM_ALREADY_OWNED, purchase);
                return;
            }
        }
        if (!paid) {
            if (purchaseListener != null) purchaseListener.onPurchaseFailed(ERROR);
            return;
        }
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        owned.add(purchase);
        if (purchaseListener != null) purchaseListener.onPurchaseCompleted(0, purchase);
    }

    private void query(String itemType, String[] skus) {
        List<SkuDetails> details = new ArrayList<>();
        // Builds details from the configured SKU ids alone, with no store lookup, so every
        // configured SKU is reported as found.
        for (String sku : skus) {
            details.add(new SkuDetails(sku));
        }
        if (queryListener != null) queryListener.onQuerySuccess(itemType, details);
    }
}
