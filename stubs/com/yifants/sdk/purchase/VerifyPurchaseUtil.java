package com.yifants.sdk.purchase;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;

/** Stand-in for the billing helper's purchase verification server: it only logs what it is handed. */
public class VerifyPurchaseUtil {
    private static final VerifyPurchaseUtil instance = new VerifyPurchaseUtil();

    public static VerifyPurchaseUtil getInstance() {
        return instance;
    }

    public VerifyPurchaseUtil build(Context context) {
        return this;
    }

    public void verifyPurchase(int purchaseType, Purchase purchase) {
        Log.i("VerifyPurchaseUtil", "verify " + purchaseType + " " + purchase.getSku());
    }
}
