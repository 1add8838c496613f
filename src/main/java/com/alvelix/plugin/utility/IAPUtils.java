/*
 * Wraps a Google Play billing helper for in-app products and subscriptions. init reads three
 * product-id lists from a JSON config (inApp, inAppUnConsume, subscription) and hands them, with
 * three listeners, to GoogleBillingUtil. It must run before buyItem, restore or isSub, which read
 * those lists. buyItem stores one pending OnIAPAction, which the purchase listener answers and
 * then clears. consumeIAP decides what gets consumed, and it is called after setup, after
 * completed purchases and from restore.
 */
package com.alvelix.plugin.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.alvelix.plugin.userData.UserData;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPUtils {
    private static IAPUtils instance;

    /**
     * Once billing is set up, every owned in-app purchase goes through consumeIAP, so owned
     * consumables get consumed while non-consumables are left alone.
     */
    private GoogleBillingUtil.OnStartSetupFinishedListener onStartSetupFinishedListener = new GoogleBillingUtil.OnStartSetupFinishedListener() {
        @Override
        public void onSetupSuccess() {
            Log.i("Focus", " 内购启动监听 1111111 === ");
            List<Purchase> list = GoogleBillingUtil.getInstance().queryPurchasesInApp();
            if(list != null && list.size() > 0){
                for(int i = 0; i < list.size(); i ++){
                    consumeIAP(list.get(i).getSku(),list.get(i).getPurchaseToken());
                }
            }
        }

        @Override
        public void onSetupFail(int billingResponseCode) {
            Log.i("Focus", " 内购启动监听 222222222 === " + billingResponseCode);
        }

        @Override
        public void onSetupError() {
            Log.i("Focus", " 内购启动监听 333333333 === ");
        }
    };
    private GoogleBillingUtil.OnQueryFinishedListener onQueryFinishedListener = new GoogleBillingUtil.OnQueryFinishedListener() {
        @Override
        public void onQuerySuccess(String itemType, List<SkuDetails> skuDetailsList) {

        }

        @Override
        public void onQueryFail(int resultCode, String itemType, List<SkuDetails> skuDetailsList) {

        }

        @Override
        public void onQueryError() {

        }
    };

    public interface OnIAPAction{
        void OnComplete(Boolean bool);
    }
    public interface OnRestore{
        void OnComplete(ArrayList<String> array);
    }
    /**
     * Sends purchase outcomes to the pending iapListener and nulls it after each call, so one
     * buyItem call gets at most one answer from these callbacks.
     */
    private GoogleBillingUtil.OnPurchaseFinishedListener onPurchaseFinishedListener = new GoogleBillingUtil.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseCompleted(int purchaseType, Purchase purchaseResult) {
            Log.i("Focus", " 付冲 内购成功时回调 ");
            if(purchaseResult != null){
                // A completed purchase is verified first, then consumed if consumable, and only
                // then is the caller told true.
                VerifyPurchaseUtil.getInstance().verifyPurchase(purchaseType, purchaseResult);
                consumeIAP(purchaseResult.getSku(), purchaseResult.getPurchaseToken());

                if (iapListener != null){
                    iapListener.OnComplete(true);
                    iapListener = null;
                }
            }
        }

        @Override
        public void onPurchasePending(int purchaseType, Purchase purchaseResult) {
            Log.i("Focus", " 付冲 1111111111111111111 = " + purchaseType);
            VerifyPurchaseUtil.getInstance().verifyPurchase(purchaseType, purchaseResult);
            // A pending purchase is verified first. purchaseType 7 is then consumed and the
            // listener stays set. Any other type answers false.
            if(purchaseType == 7){
                consumeIAP(purchaseResult.getSku(), purchaseResult.getPurchaseToken());
            }
            else {
                if (iapListener != null){
                    iapListener.OnComplete(false);
                    iapListener = null;
                }
            }
        }

        @Override
        public void onPurchaseCanceled() {
            Log.i("Focus", " 付冲 2222222222222222 ");
            if (iapListener != null){
                iapListener.OnComplete(false);
                iapListener = null;
            }
        }

        @Override
        public void onPurchaseFailed(int purchaseType) {
            Log.i("Focus", " 付冲 33333333333333333 ");
            if (iapListener != null){
                iapListener.OnComplete(false);
                iapListener = null;
            }
        }

        @Override
        public void onPurchaseError(String msg) {
            Log.i("Focus", " 付冲 444444444444444 "+msg);
            if (iapListener != null){
                iapListener.OnComplete(false);
                iapListener = null;
            }
        }
    };

    /**
     * Holds only the latest caller, so a second buyItem before the first finishes replaces it and
     * only the second caller is answered.
     */
    private OnIAPAction iapListener = null;
    /**
     * These lists are filled by init and only appended to, so calling init twice adds the same ids
     * again.
     */
    private ArrayList<String> mInApp;
    private ArrayList<String> mInAppUnConsume;
    private ArrayList<String> mSubscription;

    public static IAPUtils getInstance() {
        if (instance == null) {
            instance = new IAPUtils();
        }
        return instance;
    }

    /**
     * A missing key becomes an empty array, so a config with none of the three keys builds billing
     * with no product ids. Any exception is swallowed, and setup stops at the step that threw.
     */
    public void init(Context context, JSONObject config){
        try{
            JSONArray iApp = null;
            if (config.has("inApp")) {
                iApp = config.getJSONArray("inApp");
            }
            else{
                iApp = new JSONArray();
            }

            JSONArray iAppUnConsume = null;
            if (config.has("inAppUnConsume")) {
                iAppUnConsume = config.getJSONArray("inAppUnConsume");
            }
            else{
                iAppUnConsume = new JSONArray();
            }

            JSONArray sub = null;
            if (config.has("subscription")) {
                sub = config.getJSONArray("subscription");
            }
            else{
                sub = new JSONArray();
            }

            if(mInApp == null){
                mInApp = new ArrayList<>();
            }

            if(mInAppUnConsume == null){
                mInAppUnConsume = new ArrayList<>();
            }

            if(mSubscription == null){
                mSubscription = new ArrayList<>();
            }

            Log.i("Focus", " 初始化 === " + iApp.length() + " " + " " + iAppUnConsume.length() + "  " + sub.length());

            for(int i = 0;i < sub.length();i ++){
                mSubscription.add(sub.getString(i));
            }
            ArrayList<String> subscription = new ArrayList<>(mSubscription);

            for(int i = 0;i < iAppUnConsume.length();i ++){
                mInAppUnConsume.add(iAppUnConsume.getString(i));
            }
            // Non-consumable ids come first, then consumables. For example, inAppUnConsume ["a"]
            // and inApp ["b","c"] give the in-app ids ["a","b","c"].
            ArrayList<String> inAppAll = new ArrayList<>(mInAppUnConsume);

            for(int i = 0;i < iApp.length();i ++){
                mInApp.add(iApp.getString(i));
            }
            inAppAll.addAll(mInApp);

            // Both arrays are sized exactly, so toArray fills them in place.
            String[] inAppSkus = new String[inAppAll.size()];
            String[] subsSkus = new String[subscription.size()];

            VerifyPurchaseUtil.getInstance().build(context);
            GoogleBillingUtil.getInstance()
                    .setDebugAble(false)
                    .setInAppSKUS(inAppAll.toArray(inAppSkus))//内购
                    .setSubsSKUS(subscription.toArray(subsSkus))//订阅
                    .setAutoConsumeAsync(true)//自动消耗商品
                    .setOnStartSetupFinishedListener(onStartSetupFinishedListener)
                    .setOnQueryFinishedListener(onQueryFinishedListener)
                    .setOnPurchaseFinishedListener(onPurchaseFinishedListener)
                    .build(context);

            // With no active configured subscription, the stored USER_I_STATUS_SUB value is set to
            // 0. An active subscription leaves it unchanged.
            if(!isSub())
                UserData.getInstance().updateUserData().putInt("USER_I_STATUS_SUB", 0);

        }
        catch (Exception exception){

        }
    }

   public void buyItem(Activity context, String sku, OnIAPAction action){
           Log.i("Focus", " 付冲 === " + sku);

       // A blank sku returns before the listener is stored.
       if(ParseUtils.isBlankString(sku)){
           return;
       }

       iapListener = action;

       // An id in both an in-app list and the subscription list starts both purchase flows. An id
       // in neither list stores the listener but starts no flow.
       if(mInApp.contains(sku) || mInAppUnConsume.contains(sku)) {
           GoogleBillingUtil.getInstance().purchaseInApp(context, sku);
           Log.i("Focus", " 付冲 =1111== " + sku);
       }

       if(mSubscription.contains(sku)){
           GoogleBillingUtil.getInstance().purchaseSubs(context, sku);
           Log.i("Focus", " 付冲 =222== " + sku);
       }
    }

    /**
     * Collects owned in-app and subscription purchases and consumes what consumeIAP allows. It
     * then hands the skus that remain, meaning non-consumables and subscriptions, to the listener
     * synchronously on the caller's thread.
     */
    public void restore(OnRestore listener){
        List<Purchase> purchasesInApp = GoogleBillingUtil.getInstance().queryPurchasesInApp();
        List<Purchase> purchasesSub = GoogleBillingUtil.getInstance().queryPurchasesSubs();

        List<Purchase> resultPurchase = new ArrayList<>();
        if(purchasesInApp != null && purchasesInApp.size() > 0)
            resultPurchase.addAll(purchasesInApp);

        if(purchasesSub != null && purchasesSub.size() > 0)
            resultPurchase.addAll(purchasesSub);

        // Removing at i and stepping i back keeps the next purchase from being skipped. With [x,
        // y] where x is consumed, x is removed, i returns to 0, and y is checked next.
        for(int i = 0; i < resultPurchase.size(); i ++){
            boolean consumed;
            Purchase merchant = resultPurchase.get(i);
            consumed = consumeIAP(merchant.getSku(),merchant.getPurchaseToken());
            if(consumed){
                resultPurchase.remove(i);
                i --;
            }
        }
        ArrayList<String> resultSkus = new ArrayList<>();
        for(Purchase purchase:resultPurchase){
            resultSkus.add(purchase.getSku());
        }

        listener.OnComplete(resultSkus);

    }

    /**
     * Passing true queries subscription details and false queries in-app details; the results
     * arrive through onQueryFinishedListener.
     */
    public void queryInfo(boolean apps){//true:订阅 false:内购
        if(apps)
            GoogleBillingUtil.getInstance().queryInventorySubs();
        else
            GoogleBillingUtil.getInstance().queryInventoryInApp();
    }

    /**
     * Returns true at the first owned subscription whose sku matches a configured subscription id,
     * ignoring case. No owned subscriptions, or no match, gives false.
     */
    public boolean isSub(){
        boolean isSub = false;
        List<Purchase> purchasesSub = GoogleBillingUtil.getInstance().queryPurchasesSubs();

        if(purchasesSub != null && purchasesSub.size() > 0){
            for(int i = 0;i < purchasesSub.size();i ++){
                for(String sku:mSubscription){//有订阅
                    if(sku.equalsIgnoreCase(purchasesSub.get(i).getSku())){
                        return true;
                    }
                }
            }
        }
        return isSub;
    }

    /**
     * Ids that match a non-consumable or subscription id, ignoring case, return false and are not
     * consumed. Any other id, including one in no list, is consumed asynchronously. true means the
     * request was issued, not that consumption finished.
     */
    private boolean consumeIAP(String merchantSku, String token){
        for (String inApp: mInAppUnConsume) {
            if(merchantSku.equalsIgnoreCase(inApp))//不消耗
                return false;
        }
        //不消耗订阅
        for(String sub:mSubscription){
            if(merchantSku.equalsIgnoreCase(sub))
                return false;
        }

        GoogleBillingUtil.getInstance().consumeAsync(token);
        return true;
    }
}
