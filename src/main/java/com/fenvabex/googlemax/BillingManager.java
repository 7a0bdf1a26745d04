package com.fenvabex.googlemax;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.google.common.collect.ImmutableList;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.googlemax.LBMaxAdsId;
import com.fenvabex.iap.billing.R;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.SPUtils;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * Implements three Billing Library listeners so one instance receives purchase updates and both
 * the newer ProductDetails and older SkuDetails responses; isProductDetailsSupported decides at
 * each call which API path and which pair of detail maps is used.
 */
public class BillingManager implements PurchasesUpdatedListener, ProductDetailsResponseListener, SkuDetailsResponseListener {

    // productInfo.plist in the Main Bundle
    private static final String IAP_FILE_NAME = "productInfo.plist";

    /**
     * Folder under the app's external files directory where writeCacheIabFile writes its copy of
     * the plist; readLocalIabInfo reads the asset path store/productInfo.plist as a literal rather
     * than building it from these constants.
     */
    private static final String IAP_FOLDER_PATH = "store";

    /**
     * Keys in the private userdatas preferences: owned entitlements joined by |||, and
     * subscription purchase and expiry times as decimal seconds. Expiry is "-1" after a purchase
     * query that found no subscription and is read as "0" before any value was stored.
     */
    private static final String OWNED_ENTITLEMENT_KEY = "OwnedEntitlement";
    private static final String SUBS_PURCHASE_TIME_KEY = "SubscriptionPurchaseTime";
    private static final String SUBS_EXPIRY_TIME_KEY = "SubscriptionExpiryTime";

    /**
     * Phases of the startup detail sync: 0 before the first query or after a failed one, 1 once
     * in-app details are stored and subscription details are requested, 2 when both are done;
     * getSkuDetails and getProductDetails return null until phase 2.
     */
    private static final int SKU_SYNC_NOT_STARTED = 0;
    private static final int SKU_SYNC_INAPP_FINISHED = 1;
    private static final int SKU_SYNC_SUBS_FINISHED = 2;

    /**
     * Joins the fields of each string sent to the callback; a successful purchase message is
     * action, result, sku, key, original JSON, signature and token in that order.
     */
    private static final String IabJniParamSeparator = "##@##";

    private static final String LOG_TAG = "FENVABEX_GP_IAB";

    /**
     * Message id passed to WJUtils.sendMessageToCpp together with the sku after a purchase the
     * server validated.
     */
    private static final int _ACTION_APPSFLYER_PURCHASE_VALIDATOR = 7115;

    // Billing Client 共用变量
    private Activity mActivity;
    /**
     * destroy sets this to null when the client was ready; onQueryPurchasesFinished treats null as
     * a disposed manager.
     */
    private BillingClient mBillingClient;
    /**
     * True only between a successful setup callback and a disconnect; executeServiceRequest starts
     * a new connection whenever it is false.
     */
    private boolean mIsServiceConnected;
    /**
     * Tokens with a consume request in flight, created lazily by consumeAsync so one token isn't
     * sent for consumption twice at once.
     */
    private Set<String> mTokensToBeConsumed;

    // 记录+ Billing Client 初始化结果
    private int mBillingClientResponseCode = -1;

    // 记录 SKU Detail同步状态
    private int mSkuDetailsSyncStatus = SKU_SYNC_NOT_STARTED;

    // 启动时从 productInfo.plist 读取的 SKU 信息
    private ArrayList<String> mOriginalConsumableSkuList = new ArrayList<>();
    private ArrayList<String> mOriginalEntitlementSkuList = new ArrayList<>();
    /**
     * Holds ids whose productType is neither 1 nor 2; initiatePurchaseFlow picks the SUBS type
     * only for ids found in this list.
     */
    private ArrayList<String> mOriginalSubsSkuList = new ArrayList<>();

    // 从Google Play拉取的 ProductDetails / SkuDetails
    private HashMap<String, ProductDetails> mInAppProductDetailsMap = new HashMap<>();
    /**
     * Only one pair of maps is filled in a run, chosen by isProductDetailsSupported at query time;
     * both pairs are keyed by product id, and a repeated id replaces the earlier entry.
     */
    private HashMap<String, ProductDetails> mSubsProductDetailsMap = new HashMap<>();
    private HashMap<String, SkuDetails> mInAppSkuDetailsMap = new HashMap<>();
    private HashMap<String, SkuDetails> mSubsSkuDetailsMap = new HashMap<>();
    // 未验证的商品列表
    private ArrayList<Purchase> mValidatorPurchase = new ArrayList<>();
    /**
     * mValidatorPurchase is used as a stack: handlePurchaseLocal and validateUnfinishedTransaction
     * act on its last element. mValidatorOnOriginal holds entitlements sent for revalidation by a
     * purchase query and is served from its first element.
     */
    private ArrayList<Purchase> mValidatorOnOriginal = new ArrayList<>();

    /**
     * Chooses which queue handlePurchaseLocal serves when a server answer arrives; handlePurchase
     * and validateUnfinishedTransaction clear it and onQueryPurchasesFinished sets it, so its
     * value at answer time, not at request time, decides.
     */
    boolean isOriginalEntitlement = false;

    /**
     * Set by the first purchase query that wasn't run in consume mode; until then syncIabInfo
     * returns without sending anything.
     */
    private boolean mQueryOnStartUpFinished = false;

    /**
     * Filled only by onQueryPurchasesFinished and never cleared, so ids accumulate across queries
     * for the life of the manager.
     */
    private HashSet<String> mOwnedEntitlements = new HashSet<>();
    /**
     * Set when a purchase flow is launched or an unfinished one is resubmitted; failure callbacks
     * report this id and consume-mode queries consume only the purchase with this id.
     */
    private String mCurrentPurchaseSkuId = null;

    /**
     * Mirrors the argument of the latest queryPurchases call and is read when the asynchronous
     * result arrives, so a later call changes how an earlier, still pending result is handled.
     */
    private boolean mConsumeWhenQueryFinished = false;

    /**
     * Static, so it is shared by all BillingManager instances and outlives any one of them.
     */
    private static IabJniCallbackInterface mIabJniCallback;

    /**
     * Defaults to SDKValidation and is read at each reporting point, so changing it while a
     * purchase is in flight switches the channel for the results still to come.
     */
    private ValidationType validationType = ValidationType.SDKValidation;
    /**
     * When enabled, owned entitlements found by a purchase query are consumed instead of
     * acknowledged, which makes them purchasable again.
     */
    private boolean mConsumeEntitlementInTesting = false;

    // Base64 Encoded Public Key from Google Play Console
    private static String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    /**
     * SDKValidation sends receipts to mIabJniCallback and leaves finishing to finishTransaction;
     * None sends WJUtils messages and consumes or acknowledges right after the server answer.
     */
    public enum ValidationType {
        None,
        SDKValidation
    }

    /**
     * Shared by every consumeAsync call; removing the token once Play answers lets a later
     * purchase query schedule the same token again.
     */
    private ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Log.i(LOG_TAG, "Purchase Successfully Consumed : " + purchaseToken);
            mTokensToBeConsumed.remove(purchaseToken);
        }
    };

    /**
     * Only logs the response code; nothing here retries, but later purchase queries acknowledge
     * again while a purchase still reports isAcknowledged as false.
     */
    private AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d(LOG_TAG, "Acknowledge Purchase Result : " + billingResult.getResponseCode());
        }
    };

    /**
     * Receives one string per event: the IabCallbackAction code first, then fields joined by
     * IabJniParamSeparator.
     */
    public interface IabJniCallbackInterface {
        void callIabCSharpFunc(String callbackInfo);
    }

    public void setValidationType(ValidationType validationType) {
        this.validationType = validationType;
    }

    public void enableConsumeEntitlementInTesting() {
        this.mConsumeEntitlementInTesting = true;
    }

    /**
     * The field is static, so a callback set through any instance serves all of them.
     */
    public void setIabJniCallback(IabJniCallbackInterface callback) {
        mIabJniCallback = callback;
    }

    /**
     * Reports the stored expiry in seconds: "0" if none was ever stored, "-1" if the last purchase
     * query found no subscription. Example in SDKValidation mode with no subscription:
     * 12200##@##-1. In None mode the same value goes out as native message 127.
     */
    public void checkSubscriptionStatus() {
        if (validationType == ValidationType.SDKValidation) {
            if (mIabJniCallback != null) {
                String subscriptionExpiry = readSharedPreferences(SUBS_EXPIRY_TIME_KEY, "0");
                int actionCode = IabCallbackAction.SubscriptionStatusChecked.value;
                mIabJniCallback.callIabCSharpFunc(actionCode + IabJniParamSeparator + subscriptionExpiry);
            }
        } else if (validationType == ValidationType.None) {
            String subscriptionExpiry = readSharedPreferences(SUBS_EXPIRY_TIME_KEY, "0");
            WJUtils.sendMessageToCpp(127, 0, subscriptionExpiry);
        }
    }

    /**
     * Returns the last non-empty entitlement list written by syncIabInfo, ids joined by |||, or an
     * empty string if none was ever written.
     */
    public String getOwnedEntitlements() {
        return readSharedPreferences(OWNED_ENTITLEMENT_KEY, "");
    }

    /* BillingManager 包含 BillingClient 初始化 + 查询SkuDetail + 检测可恢复的Sub + 购买成功后的Consume + Acknowledge */
    public BillingManager(Activity activity) {
        Log.d(LOG_TAG, "Creating Billing client.");
        mActivity = activity;
        // enablePendingPurchases is required by the library before build; PENDING purchases still
        // arrive at onPurchasesUpdated and handlePurchase leaves them alone.
        mBillingClient = BillingClient.newBuilder(mActivity.getApplication())
                .enablePendingPurchases().setListener(this).build();
        // The key has to be in place before any purchase reaches verifyValidSignature or is
        // forwarded by sendPurchaseResultWithSDKValidation.
        BASE_64_ENCODED_PUBLIC_KEY = LBMaxAdsId.GOOGLE_IAB_SIGNATURE_BASE64;
        Log.d(LOG_TAG, "Starting setup.");
        // A newly built client isn't ready, so startup begins a connection here; on success it
        // starts the detail sync, or refreshes purchases if the sync has already left phase 0.
        if (!mBillingClient.isReady()) {
            Log.d(LOG_TAG, "BillingService Start Connection on Start Up");
            startServiceConnection(() -> {
                Log.d(LOG_TAG, "BillingService Setup successful. ");
                if (mSkuDetailsSyncStatus == SKU_SYNC_NOT_STARTED) {
                    querySkuDetailsOnStart();
                }else{
                    queryPurchases(false);
                }
            });
        }
    }

    /**
     * Each call appends to the three id lists through readLocalIabInfo, so calling it again
     * repeats ids. In-app ids (consumables and entitlements) are queried first; with none, the
     * phase jumps to 1 so the single response is filed as subscriptions. Example: one consumable
     * and one subscription gives two queries, in-app then subs.
     */
    public void querySkuDetailsOnStart() {
        readLocalIabInfo();
        ArrayList<String> iabItems = new ArrayList<>();
        iabItems.addAll(mOriginalConsumableSkuList);
        iabItems.addAll(mOriginalEntitlementSkuList);

        if (iabItems.size() > 0) {
            Log.d(LOG_TAG, "Query InApp IAB Item. Count : " + iabItems.size());
            // this is passed as both listeners; the path chosen inside querySkuDetailsAsync
            // decides which callback fires.
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, iabItems, this, this);
        } else if (mOriginalSubsSkuList.size() > 0) {
            mSkuDetailsSyncStatus = SKU_SYNC_INAPP_FINISHED;
            Log.d(LOG_TAG, "Query Subscription Item. Count : " + mOriginalSubsSkuList.size());
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, mOriginalSubsSkuList, this, this);
        } else {
            Log.w(LOG_TAG, "No IAB Item in productInfo.plist. Please Check the File");
            // 这样至少 queryPurchases 可以被调用
            mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED;
            // The cache is written even with no products, leaving an empty plist array, and the
            // purchase query still runs.
            writeCacheIabFile();
            queryPurchases(false);
        }
    }

    /**
     * 查询商品列表详情回调
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Drives the phase machine for the SkuDetails path: in phase 0 results are filed as
        // in-app, in phase 1 as subscriptions, and a response in phase 2 is ignored. A non-OK code
        // clears both maps and returns to phase 0; nothing here issues the query again.
        Log.d(LOG_TAG, "onSkuDetailsResponse()-----SkuDetails");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (mSkuDetailsSyncStatus == SKU_SYNC_NOT_STARTED) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    Log.d(LOG_TAG, "InApp Sku Detail : " + skuDetails);
                    mInAppSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                // Subscriptions are requested only after in-app results are stored, which is how
                // the shared callback knows from the phase which map to fill next.
                if (mOriginalSubsSkuList.size() > 0) {
                    mSkuDetailsSyncStatus = SKU_SYNC_INAPP_FINISHED;
                    querySkuDetailsAsync(BillingClient.SkuType.SUBS, mOriginalSubsSkuList, this, this);
                } else {
                    mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED;
                    writeCacheIabFile();
                    queryPurchases(false);
                }
            } else if (mSkuDetailsSyncStatus == SKU_SYNC_INAPP_FINISHED) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    Log.d(LOG_TAG, "Subscription Sku Detail : " + skuDetails);
                    mSubsSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED;
                writeCacheIabFile();
                queryPurchases(false);
            }
        } else {
            // QUERY SKU Detail 失败, 清空本地已保存的数据并重置同步状态, 以便下次可以重新尝试
            Log.d(LOG_TAG, "QUERY SKU Detail Failed. Status Code : " + billingResult.getResponseCode()
                    + ". Message : " + billingResult.getDebugMessage()
                    + ". Phase : " + mSkuDetailsSyncStatus);
            mInAppSkuDetailsMap.clear();
            mSubsSkuDetailsMap.clear();

            mSkuDetailsSyncStatus = SKU_SYNC_NOT_STARTED;
        }
    }

    /**
     * 查询商品列表详情回调
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        // Same phase machine as onSkuDetailsResponse for the ProductDetails path. It passes
        // BillingClient.SkuType.SUBS to querySkuDetailsAsync, and that constant holds the same
        // string as ProductType.SUBS, so the product query accepts it.
        Log.d(LOG_TAG, "onProductDetailsResponse()-----ProductDetails");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (mSkuDetailsSyncStatus == SKU_SYNC_NOT_STARTED) {
                for (ProductDetails skuDetails : skuDetailsList) {
                    Log.d(LOG_TAG, "InApp Sku Detail : " + skuDetails);
                    mInAppProductDetailsMap.put(skuDetails.getProductId(), skuDetails);
                }
                if (mOriginalSubsSkuList.size() > 0) {
                    mSkuDetailsSyncStatus = SKU_SYNC_INAPP_FINISHED;
                    querySkuDetailsAsync(BillingClient.SkuType.SUBS, mOriginalSubsSkuList, this, this);
                } else {
                    mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED;
                    writeCacheIabFile();
                    queryPurchases(false);
                }
            } else if (mSkuDetailsSyncStatus == SKU_SYNC_INAPP_FINISHED) {
                for (ProductDetails skuDetails : skuDetailsList) {
                    Log.d(LOG_TAG, "Subscription Sku Detail : " + skuDetails);
                    mSubsProductDetailsMap.put(skuDetails.getProductId(), skuDetails);
                }
                mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED;
                writeCacheIabFile();
                queryPurchases(false);
            }
        } else {
            // QUERY SKU Detail 失败, 清空本地已保存的数据并重置同步状态, 以便下次可以重新尝试
            Log.d(LOG_TAG, "QUERY SKU Detail Failed. Status Code : " + billingResult.getResponseCode()
                    + ". Message : " + billingResult.getDebugMessage()
                    + ". Phase : " + mSkuDetailsSyncStatus);
            mInAppProductDetailsMap.clear();
            mSubsProductDetailsMap.clear();

            mSkuDetailsSyncStatus = SKU_SYNC_NOT_STARTED;
        }
    }

    /**
     * Reads the bundled asset plist, whose root must be an array of dicts, each with productID and
     * an optional productType. Type 1 is consumable, 2 or missing is entitlement, and any other
     * number is subscription; for example productType 3 goes to mOriginalSubsSkuList. IO and state
     * errors are logged and leave the lists as far as they were filled.
     */
    public void readLocalIabInfo() {
        try {
            InputStream is = mActivity.getAssets().open("store/productInfo.plist");
            PListXMLParser parser = new PListXMLParser();
            parser.setHandler(new PListXMLHandler());
            parser.parse(is);
            PListXMLHandler handler = (PListXMLHandler) parser.getHandler();
            Array rootArray = (Array) handler.getPlist().getRootElement();

            String iosIAPTypeString = "2"; //默认的商品类型，type为2
            com.longevitysoft.android.xml.plist.domain.String defaultValue = new com.longevitysoft.android.xml.plist.domain.String();
            defaultValue.setValue(iosIAPTypeString);

            for (PListObject object : rootArray) {
                Dict dictItem = (Dict) object;
                // getConfiguration is dereferenced directly, so each dict needs a productID key.
                String iabId = dictItem.getConfiguration("productID").getValue();
                String itemTypeString = dictItem.getConfigurationWithDefault("productType", defaultValue).getValue();
                // A productType that isn't a decimal integer throws NumberFormatException, which
                // neither catch block below handles.
                int itemType = Integer.parseInt(itemTypeString);
                if (itemType == 1) {
                    mOriginalConsumableSkuList.add(iabId);
                } else if (itemType == 2) {
                    mOriginalEntitlementSkuList.add(iabId);
                } else {
                    mOriginalSubsSkuList.add(iabId);
                }
                Log.d(LOG_TAG, "Read Local Iab Info - Iab ID : " + iabId + ", Iab Type - " + itemType);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Read Local Iab Info Error - IOException.");
        } catch (IllegalStateException illegalE) {
            illegalE.printStackTrace();
            Log.d(LOG_TAG, "Read Local Iab Info Error - IllegalStateException.");
        }
    }

    /**
     * Overwrites a plist copy of the fetched details under the external files directory, one dict
     * per product, in-app first and then subscriptions. Returns false only when writing throws
     * IOException; a directory that couldn't be created shows up as that IOException from
     * FileWriter.
     */
    public boolean writeCacheIabFile() {
        String cacheIabFilePath = mActivity.getExternalFilesDir(null) + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
        Log.d(LOG_TAG, "Write IAB Cache File to " + cacheIabFilePath);
        try {
            // 先创建文件夹
            int lastIndex = cacheIabFilePath.lastIndexOf('/');
            String dirPath = cacheIabFilePath.substring(0, lastIndex);
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileWriter fileWriter = new FileWriter(cacheIabFilePath, false);
            BufferedWriter bWriter = new BufferedWriter(fileWriter);
            bWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bWriter.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
            bWriter.write("<plist version=\"1.0\">\n");
            bWriter.write("<array>\n");

            //支持新的 ProductDetails
            if (isProductDetailsSupported()) {
                // Iteration follows HashMap order, so the product order in the cache need not
                // match the plist.
                for (String skuId : mInAppProductDetailsMap.keySet()) {
                    ProductDetails skuDetails = mInAppProductDetailsMap.get(skuId);
                    bWriter.write(buildSkuInfoString(skuDetails));
                }
                for (String skuId : mSubsProductDetailsMap.keySet()) {
                    ProductDetails skuDetails = mSubsProductDetailsMap.get(skuId);
                    bWriter.write(buildSkuInfoString(skuDetails));
                }
            } else {
                for (String skuId : mInAppSkuDetailsMap.keySet()) {
                    SkuDetails skuDetails = mInAppSkuDetailsMap.get(skuId);
                    bWriter.write(buildSkuInfoString(skuDetails));
                }
                for (String skuId : mSubsSkuDetailsMap.keySet()) {
                    SkuDetails skuDetails = mSubsSkuDetailsMap.get(skuId);
                    bWriter.write(buildSkuInfoString(skuDetails));
                }
            }

            bWriter.write("</array>\n");
            bWriter.write("</plist>");
            bWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Writes the product id into name, id and description alike. The price number is micros
     * divided by 1,000,000 as a float, e.g. 990000 micros gives 0.99; price, formatted price and
     * currency all come from the one-time purchase offer.
     */
    private String buildSkuInfoString(ProductDetails skuDetails) {
        return "\t<dict>\n"
                + "\t\t<key>productName</key>\n"
                + "\t\t<string>" + skuDetails.getProductId() + "</string>\n"
                + "\t\t<key>productID</key>\n"
                + "\t\t<string>" + skuDetails.getProductId() + "</string>\n"
                + "\t\t<key>productDescription</key>\n"
                + "\t\t<string>" + skuDetails.getProductId() + "</string>\n"
                + "\t\t<key>productPriceNumber</key>\n"
                + "\t\t<string>" + skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f + "</string>\n"
                + "\t\t<key>productPrice</key>\n"
                + "\t\t<string>" + skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + "</string>\n"
                + "\t\t<key>productCurrencyCode</key>\n"
                + "\t\t<string>" + skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + "</string>\n"
                + "\t</dict>\n";
    }

    /**
     * Same layout for SkuDetails, with getPrice as the formatted price; for example 4990000 micros
     * is written as 4.99.
     */
    private String buildSkuInfoString(SkuDetails skuDetails) {
        return "\t<dict>\n"
                + "\t\t<key>productName</key>\n"
                + "\t\t<string>" + skuDetails.getSku() + "</string>\n"
                + "\t\t<key>productID</key>\n"
                + "\t\t<string>" + skuDetails.getSku() + "</string>\n"
                + "\t\t<key>productDescription</key>\n"
                + "\t\t<string>" + skuDetails.getSku() + "</string>\n"
                + "\t\t<key>productPriceNumber</key>\n"
                + "\t\t<string>" + skuDetails.getPriceAmountMicros() / 1000000f + "</string>\n"
                + "\t\t<key>productPrice</key>\n"
                + "\t\t<string>" + skuDetails.getPrice() + "</string>\n"
                + "\t\t<key>productCurrencyCode</key>\n"
                + "\t\t<string>" + skuDetails.getPriceCurrencyCode() + "</string>\n"
                + "\t</dict>\n";
    }

    /**
     * 支付发起后对应的回调处理, 需要本地验证成功并在回调 Unity 后才会去 Consume
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Receives results of launchBillingFlow. OK results go to handlePurchase one purchase at a
        // time, and the game hears about them only after server validation. ITEM_ALREADY_OWNED and
        // failure codes are reported at once through the channel chosen by validationType.
        Log.d(LOG_TAG, "Purchase Result - Code : " + billingResult.getResponseCode()
                + ", Message : " + billingResult.getDebugMessage());
        // 商品添加成功
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        // Item Already Owned
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 非消耗型商品,一次性购买在Google服务器验证过程中，中断，再次购买，会跳出已拥有弹窗提示
            if(this.mOriginalConsumableSkuList.contains(mCurrentPurchaseSkuId) == false){
                // Any id not in the consumable list, including a null mCurrentPurchaseSkuId, shows
                // the owned dialog before RepeatedPurchase is reported.
                String successTitle = mActivity.getString(R.string.purchase_success_title);
                String repeatedMsg = mActivity.getString(R.string.purchase_owned_msg);
                alert(mActivity, successTitle, repeatedMsg);

                if (validationType == ValidationType.SDKValidation){
                    sendPurchaseResultWithSDKValidation(null, IabResult.RepeatedPurchase);
                } else if (validationType == ValidationType.None) {
                    onSuccessfulPurchaseWithoutValidation(mCurrentPurchaseSkuId, "");
                }
            }else {
                if (validationType == ValidationType.SDKValidation){
                    sendPurchaseResultWithSDKValidation(null, IabResult.RepeatedPurchase);
                } else if (validationType == ValidationType.None) {
                    onSuccessfulPurchaseWithoutValidation(mCurrentPurchaseSkuId, "");
                }
                // Consume mode makes onQueryPurchasesFinished consume the owned purchase whose id
                // equals mCurrentPurchaseSkuId, so the consumable can be bought again.
                queryPurchases(true);
            }
        }
        // Purchase Failed
        else {
            String failTitle = mActivity.getString(R.string.purchase_fail_title);
            String failMsg = mActivity.getString(R.string.purchase_fail_msg);
            // The failure dialog is also shown when the user cancelled, before the result is
            // reported as 100 (or native code 1); other codes report 400 (or native code 2).
            alert(mActivity, failTitle, failMsg);
            // Purchase Cancelled
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (validationType == ValidationType.SDKValidation) {
                    sendPurchaseResultWithSDKValidation(null, IabResult.UserCancelled);
                } else if (validationType == ValidationType.None) {
                    WJUtils.sendMessageToCpp(129, 0, "1");
                }
            }
            // Default Purchase failed
            else {
                if (validationType == ValidationType.SDKValidation) {
                    sendPurchaseResultWithSDKValidation(null, IabResult.Other);
                } else if (validationType == ValidationType.None) {
                    WJUtils.sendMessageToCpp(129, 0, "2");
                }
            }
        }
    }

    public void purchaseItem(String iabItemId) {
        initiatePurchaseFlow(iabItemId);
    }

    /**
     * Chooses SUBS only for ids read as subscriptions from the plist; any other id is looked up as
     * INAPP and reports Other if it has no details.
     */
    public void initiatePurchaseFlow(final String skuId) {
        boolean isSubscription = mOriginalSubsSkuList.contains(skuId);
        String skuType = isSubscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        initiatePurchaseFlow(skuId, skuType);
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    public void initiatePurchaseFlow(final String skuId, final String oldSkuId,
                                     final String billingType) {

        // A second purchase of an id still waiting for server validation is refused with
        // ValidationFailed; only the first product of each pending purchase is compared.
        if (mValidatorPurchase != null && mValidatorPurchase.size() > 0) {
            for (Purchase p : mValidatorPurchase) {
                // 正在校验当中
                if(p.getProducts().get(0).equals(skuId)){
                    sendPurchaseResultWithSDKValidation(null, IabResult.ValidationFailed);
                    return;
                }
            }
        }

        // Both branches resolve details from the maps filled at startup, so a request made before
        // the sync reaches phase 2 reports IabResult.Other.
        if (isProductDetailsSupported()){
            final ProductDetails skuDetails = getProductDetails(skuId, billingType);
            if (skuDetails == null) {
                Log.e(LOG_TAG, "Unknown SKU " + skuId + " For Purchase.");
                sendPurchaseResultWithSDKValidation(null, IabResult.Other);
                return;
            }

            // Recorded before the flow launches so failure and ITEM_ALREADY_OWNED results can name
            // the sku.
            mCurrentPurchaseSkuId = skuId;
            Runnable purchaseFlowRequest = () -> {
                Log.d(LOG_TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkuId != null));
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetails)
                                        .build()
                        );

                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setIsOfferPersonalized(true)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, flowParams);
            };
            // When disconnected, the launch waits for a new connection and is dropped if that
            // setup fails.
            executeServiceRequest(purchaseFlowRequest);
        }else {
            final SkuDetails skuDetails = getSkuDetails(skuId, billingType);
            if (skuDetails == null) {
                Log.e(LOG_TAG, "Unknown SKU " + skuId + " For Purchase.");
                sendPurchaseResultWithSDKValidation(null, IabResult.Other);
                return;
            }

            mCurrentPurchaseSkuId = skuId;
            Runnable purchaseFlowRequest = () -> {
                Log.d(LOG_TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkuId != null));
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            };
            executeServiceRequest(purchaseFlowRequest);
        }
    }


    /**
     * Returns null until both detail phases finish, and for ids or types not in the maps;
     * billingType must not be null.
     */
    public SkuDetails getSkuDetails(String iabItemId, String billingType) {
        if (mSkuDetailsSyncStatus != SKU_SYNC_SUBS_FINISHED) {
            return null;
        }

        if (billingType.equals(BillingClient.SkuType.INAPP)) {
            if (mInAppSkuDetailsMap.containsKey(iabItemId)) {
                return mInAppSkuDetailsMap.get(iabItemId);
            }
        } else if (billingType.equals(BillingClient.SkuType.SUBS)) {
            if (mSubsSkuDetailsMap.containsKey(iabItemId)) {
                return mSubsSkuDetailsMap.get(iabItemId);
            }
        }
        return null;
    }


    public ProductDetails getProductDetails(String iabItemId, String billingType) {
        if (mSkuDetailsSyncStatus != SKU_SYNC_SUBS_FINISHED) {
            return null;
        }

        // Compared against ProductType constants while callers pass SkuType values; the billing
        // library gives both the same strings, "inapp" and "subs".
        if (billingType.equals(BillingClient.ProductType.INAPP)) {
            if (mInAppProductDetailsMap.containsKey(iabItemId)) {
                return mInAppProductDetailsMap.get(iabItemId);
            }
        } else if (billingType.equals(BillingClient.ProductType.SUBS)) {
            if (mSubsProductDetailsMap.containsKey(iabItemId)) {
                return mSubsProductDetailsMap.get(iabItemId);
            }
        }
        return null;
    }

    public Context getContext() {
        return mActivity;
    }


    /**
     * Clean up the {@link BillingManager} object. Call this only when your application is
     * about to be closed.
     */
    public void destroy() {
        // Only a ready client is ended and cleared; afterwards onQueryPurchasesFinished sees null
        // and returns without updating anything.
        Log.d(LOG_TAG, "Destroying the manager.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(final String billingType, final List<String> skuList,
                                     final ProductDetailsResponseListener productListener,
                                     final SkuDetailsResponseListener skuListener) {

        // Wraps the query so it runs once a connection exists. billingType is used as the product
        // type for ProductDetails and as the sku type for SkuDetails, and only the listener of the
        // chosen path is called.
        if (isProductDetailsSupported()) {
            // Query the sku details.
            Runnable queryRequest = () -> {
                QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String skuId : skuList) {
                    QueryProductDetailsParams.Product product =
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuId)
                                    .setProductType(billingType)
                                    .build();
                    productList.add(product);
                }
                params.setProductList(productList);
                mBillingClient.queryProductDetailsAsync(params.build(), productListener);
            };
            executeServiceRequest(queryRequest);
        } else {
            // Query the sku details.
            Runnable queryRequest = () -> {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(billingType);
                mBillingClient.querySkuDetailsAsync(params.build(), skuListener);
            };
            executeServiceRequest(queryRequest);
        }

    }

    /**
     * Returns -1 until the first setup callback, then the latest setup response code, failures
     * included.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Verify a purchase result and send purchased items to server validation
     */
    private void handlePurchase(Purchase purchase) {
        // A bad signature stops here: nothing is queued, validated or reported to the game.
        boolean signatureValid = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
        if (!signatureValid) {
            Log.i(LOG_TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        Log.d(LOG_TAG, "Got a verified purchase: " + purchase);
        // 确保当前 Purchase 有效
        for (String skuId : purchase.getProducts()) {
            Log.d(LOG_TAG, "handlePurchase skuId is:"+skuId);
            int purchaseState = purchase.getPurchaseState();
            // 待验证的购买
            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Queued once per product id, so a purchase with several ids is queued several
                // times; each server answer removes the last entry.
                mValidatorPurchase.add(purchase);
                isOriginalEntitlement = false;
                // Each PURCHASED product starts one server request, whose outcome
                // handlePurchaseLocal receives.
                fenvabexGoogleServices(purchase.getPackageName(),skuId,purchase.getPurchaseToken());
            } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                // 待处理的交易在此不做处理
            }
        }
    }

    /**
     * In SDKValidation mode the game receives the result and consumption waits for
     * finishTransaction; in None mode the purchase is reported and consumed at once. States other
     * than PURCHASED do nothing.
     */
    private void handleConsumablePurchase(Purchase purchase, String skuId, IabResult iabResult) {
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (validationType == ValidationType.SDKValidation) {
                sendPurchaseResultWithSDKValidation(purchase, iabResult);
            } else if (validationType == ValidationType.None) {
                onSuccessfulPurchaseWithoutValidation(skuId, purchase.getPurchaseToken());
                consumeAsync(purchase);
            }
        }
    }


    /**
     * Like the consumable path, but None mode acknowledges instead of consuming; in SDKValidation
     * mode acknowledgement comes from a later purchase query.
     */
    private void handleEntitlementPurchase(Purchase purchase, String skuId, IabResult iabResult) {
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (validationType == ValidationType.SDKValidation) {
                sendPurchaseResultWithSDKValidation(purchase, iabResult);
            } else if (validationType == ValidationType.None) {
                onSuccessfulPurchaseWithoutValidation(skuId, purchase.getPurchaseToken());
                if (! purchase.isAcknowledged()) {
                    acknowledgeAsync(purchase);
                }
            }
        }
    }

    /**
     * Updates the stored expiry first, then reports; SDKValidation reports RepeatedPurchase here
     * whatever the validation result, and in both modes the purchase is acknowledged if it isn't
     * yet.
     */
    private void handleSubscriptionPurchase(Purchase purchase, String skuId) {
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            calcSubscriptionExpiryTime(purchase, skuId);
            if (validationType == ValidationType.SDKValidation) {
                sendPurchaseResultWithSDKValidation(purchase, IabResult.RepeatedPurchase);
            } else if (validationType == ValidationType.None) {
                onSuccessfulPurchaseWithoutValidation(skuId, purchase.getPurchaseToken());
            }
            if (! purchase.isAcknowledged()) {
                acknowledgeAsync(purchase);
            }
        }
    }

    /**
     * Finish Transaction, 用于 onSuccessfulPurchase 之后 Unity 调用
     */
    public void finishTransaction(final String skuId) {
        // Runs a consume-mode purchase query: the owned consumable whose id equals
        // mCurrentPurchaseSkuId is consumed, and entitlements and subscriptions are acknowledged
        // where needed.
        Log.d(LOG_TAG, "Finish Transaction Call From Unity.");
        queryPurchases(true);
    }

    /**
     * 发送 Purchase 结果给 Unity, 附带 Unity 需要的验证信息
     */
    public void sendPurchaseResultWithSDKValidation(Purchase purchase, IabResult iabResultCode) {
        // Success messages are sent once per product in the purchase with the full receipt fields;
        // any other result carries only the action, the code and mCurrentPurchaseSkuId. Example
        // for a cancel on sku gems: 12110##@##100##@##gems. With no callback set, nothing is sent.
        if (iabResultCode == IabResult.Success && purchase == null) {
            Log.w(LOG_TAG, "Iab Result is Successful but Purchase is null");
            return;
        }
        if (mIabJniCallback == null) {
            Log.w(LOG_TAG, "Unity Callback is not set.");
            return;
        }
        if (iabResultCode == IabResult.Success) {
            for (String skuId : purchase.getProducts()) {
                Log.d(LOG_TAG, "CallBack skuId is:"+skuId);
                int actionCode = IabCallbackAction.PurchaseFinished.value;
                int iabResult = IabResult.Success.value;
                String base64EncodedPublicKey = BASE_64_ENCODED_PUBLIC_KEY;
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                String purchaseToken = purchase.getPurchaseToken();
                mIabJniCallback.callIabCSharpFunc(actionCode + IabJniParamSeparator + iabResult + IabJniParamSeparator + skuId
                        + IabJniParamSeparator + base64EncodedPublicKey
                        + IabJniParamSeparator + originalJson
                        + IabJniParamSeparator + signature
                        + IabJniParamSeparator + purchaseToken);
            }
        } else {
            int actionCode = IabCallbackAction.PurchaseFinished.value;
            int iabResult = iabResultCode.value;
            // The last launched or resubmitted sku, not the purchase's own id; if none was set,
            // string concatenation writes the text null.
            String skuId = mCurrentPurchaseSkuId;
            mIabJniCallback.callIabCSharpFunc(actionCode + IabJniParamSeparator + iabResult + IabJniParamSeparator + skuId);
        }
    }

    /**
     * 仅发送一个 SkuID 信息给 Unity, 交给 Unity 去验证
     */
    public void onSuccessfulPurchaseWithoutValidation(final String skuId, final String purchaseToken) {
        //如果支持续期的信息需要做区分1跟1|||2的区分
        String msg = (purchaseToken != null && purchaseToken.length() > 0) ? skuId + "|||" + purchaseToken : skuId;
        // Example: sku gems with token abc sends gems|||abc as message 11; an empty or null token
        // sends the sku alone, as the ITEM_ALREADY_OWNED path does.
        WJUtils.sendMessageToCpp(11, msg);
    }

    /**
     * Maps the billing periods Play reports to seconds with fixed month and year lengths: P1M is
     * 31 days, 31 × 86400 = 2,678,400; P1Y is 366 days. An unknown period returns 0, so the stored
     * expiry equals the purchase time.
     */
    private long parseISO8601TimePeriod(String time) {
        if (time.equalsIgnoreCase("P3D")) {
            return 3 * 86400;
        } else if (time.equalsIgnoreCase("P7D") || time.equalsIgnoreCase("P1W")) {
            return 7 * 86400;
        } else if (time.equalsIgnoreCase("P1M")) {
            return 31 * 86400;
        } else if (time.equalsIgnoreCase("P3M")) {
            return 92 * 86400;
        } else if (time.equalsIgnoreCase("P6M")) {
            return 183 * 86400;
        } else if (time.equalsIgnoreCase("P1Y")) {
            return 366 * 86400;
        } else {
            Log.w(LOG_TAG, "The Time Period " + time + " Is Not In the Known List.");
            return 0;
        }
    }

    // Stored in seconds since the epoch: the purchase time, and that plus the subscription's period
    public void calcSubscriptionExpiryTime(Purchase purchase, String skuId) {
        String period;
        // Takes the last pricing phase of the first offer, which is the recurring phase after any
        // introductory ones. Precondition: skuId is in the subscription map filled during the
        // detail sync.
        if (isProductDetailsSupported()) {
            List<ProductDetails.PricingPhase> phases = mSubsProductDetailsMap.get(skuId).getSubscriptionOfferDetails()
                    .get(0).getPricingPhases().getPricingPhaseList();
            period = phases.get(phases.size() - 1).getBillingPeriod();
        } else {
            period = mSubsSkuDetailsMap.get(skuId).getSubscriptionPeriod();
        }
        // Example: a purchase time of 1,000,000,000,000 ms is stored as 1000000000 and, with P1M,
        // the expiry as 1002678400.
        long purchaseTime = purchase.getPurchaseTime() / 1000;
        writeSharedPreferences(SUBS_PURCHASE_TIME_KEY, String.valueOf(purchaseTime));
        writeSharedPreferences(SUBS_EXPIRY_TIME_KEY, String.valueOf(purchaseTime + parseISO8601TimePeriod(period)));
    }

    /**
     * 消费已购买的消耗型商品
     **/
    public void consumeAsync(final Purchase purchase) {
        // A token already in the set is skipped until its consume answer removes it; a freshly
        // created set is empty, so it needs no lookup.
        final String purchaseToken = purchase.getPurchaseToken();
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(LOG_TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = mConsumeResponseListener;

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * 确认已购买的永久拥有权益的商品
     **/
    public void acknowledgeAsync(final Purchase purchase) {
        // Callers check isAcknowledged before calling; the outcome is only logged by
        // mAcknowledgePurchaseResponseListener.
        final String purchaseToken = purchase.getPurchaseToken();
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable acknowledgePurchaseRequest = new Runnable() {
            @Override
            public void run() {
                // Acknowledge the purchase async
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken).build();
                mBillingClient.acknowledgePurchase(
                        acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
            }
        };
        executeServiceRequest(acknowledgePurchaseRequest);
    }

    /**
     * Calculate Current Owned Entitlements and Send them to Unity
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, quit.
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // On a bad result nothing is updated: subscription times, owned entitlements and the
            // startup sync stay as they were.
            Log.w(LOG_TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(LOG_TAG, "Query inventory was successful.");

        boolean hasValidSubscription = false;

        if (purchases != null) {
            // The pending queue is rebuilt from scratch: only consumables whose order ids are
            // cached as unvalidated return to it, through getUnValidatorPurchase.
            mValidatorPurchase.clear();

            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.w(LOG_TAG, "Purchase with Unusual State : " + purchase.getPurchaseState());
                    continue;
                }

                //支付成功验证未完成
                boolean isOriginal = getUnValidatorPurchase(purchase);
                // Each product id of a PURCHASED purchase is sorted by the plist lists; ids in
                // none of them are ignored.
                for (String skuId : purchase.getProducts()) {
                    Log.d(LOG_TAG, "skuId is: " + skuId);
                    // Consumables are consumed only in consume mode and only for the current
                    // purchase id; in other queries they fall through the next checks and are left
                    // untouched.
                    if (mOriginalConsumableSkuList.contains(skuId) && mConsumeWhenQueryFinished) {
                        // Item Already Owned 后需要重新尝试 Consume
                        if (mCurrentPurchaseSkuId != null && mCurrentPurchaseSkuId.equals(skuId)) {
                            consumeAsync(purchase);
                        }
                    } else if (mOriginalEntitlementSkuList.contains(skuId)) {
                        // An entitlement whose order id is cached as unvalidated is sent to the
                        // server again and isn't marked owned here; setting isOriginalEntitlement
                        // routes the answer to mValidatorOnOriginal.
                        if (isOriginal) {
                            isOriginalEntitlement = true;
                            mValidatorOnOriginal.add(purchase);
                            fenvabexGoogleServices(purchase.getPackageName(),skuId,purchase.getPurchaseToken());
                        } else if (mConsumeEntitlementInTesting) {
                            // 测试消耗终身权益的商品
                            consumeAsync(purchase);
                        } else {
                            if (! purchase.isAcknowledged()) {
                                acknowledgeAsync(purchase);
                            }
                            // Recorded for syncIabInfo without waiting for the acknowledgement to
                            // complete.
                            mOwnedEntitlements.add(skuId);
                        }
                    } else if (mOriginalSubsSkuList.contains(skuId)) {
                        if (! purchase.isAcknowledged()) {
                            acknowledgeAsync(purchase);
                        }
                        // Any subscription in PURCHASED state counts as valid; expiry is
                        // recomputed from its purchase time and period, and with several, the last
                        // one processed decides the stored values.
                        hasValidSubscription = true;
                        calcSubscriptionExpiryTime(purchase, skuId);
                    }
                }
            }
        }
        if (! hasValidSubscription) {
            writeSharedPreferences(SUBS_PURCHASE_TIME_KEY, "0");
            // -1 marks that the query found no subscription, distinct from the "0" read before
            // anything was stored.
            writeSharedPreferences(SUBS_EXPIRY_TIME_KEY, "-1");
        }
        // 启动后同步一次 Entitlements
        if (!mConsumeWhenQueryFinished && !mQueryOnStartUpFinished) {
            // Happens once per manager: the first query not run in consume mode sends the
            // entitlement list.
            mQueryOnStartUpFinished = true;
            syncIabInfo();
        }
    }

    /**
     * Sends "12100##@##" followed by owned ids joined by |||, or NoEntitlement when the set is
     * empty. Example: owned {a, b} builds a|||b|||, trimmed by three characters to a|||b. The
     * preference is written only for a non-empty set, so an older list survives a query that finds
     * none.
     */
    public void syncIabInfo() {
        //判断第一次是在启动查询，后续在发送验证
        if(mQueryOnStartUpFinished == false){
            return ;
        }
        String ownedEntitlementsString = "NoEntitlement";
        if (mOwnedEntitlements.size() > 0) {
            StringBuffer ownedEntitlementsSb = new StringBuffer();
            for (String entitlement : mOwnedEntitlements) {
                ownedEntitlementsSb.append(entitlement);
                ownedEntitlementsSb.append("|||");
            }
            ownedEntitlementsString = ownedEntitlementsSb.substring(0, ownedEntitlementsSb.length() - 3);
            writeSharedPreferences(OWNED_ENTITLEMENT_KEY, ownedEntitlementsString);
        }
        if (mIabJniCallback != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(IabCallbackAction.SyncFinished.value);
            builder.append(IabJniParamSeparator);
            builder.append(ownedEntitlementsString);
            mIabJniCallback.callIabCSharpFunc(builder.toString());
            Log.d(LOG_TAG, "Owned Entitlements : " + builder.toString());
        }
    }

    public boolean areSubscriptionsSupported() {
        // Synchronous check; a non-OK code is logged and treated as unsupported.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(LOG_TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases(final boolean consume) {
        // Set before the request is queued and read by onQueryPurchasesFinished when the answer
        // arrives.
        mConsumeWhenQueryFinished = consume;

        Runnable queryToExecute = () -> {
            // Captured by the listener to log how long the in-app query took.
            long time = System.currentTimeMillis();
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                            Log.i(LOG_TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                                    + "ms");
                            // Without subscription support the in-app result goes straight to
                            // onQueryPurchasesFinished, which returns early on a non-OK code.
                            if (!areSubscriptionsSupported()) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.i(LOG_TAG, "Skipped subscription purchases query since they are not supported");
                                } else {
                                    Log.w(LOG_TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
                                }
                            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Subscriptions are supported: their purchases join the in-app ones
                                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                        (subsResult, subsPurchases) -> {
                                            // The merged list is judged by the subscription
                                            // query's code, so a failed subscription query
                                            // discards the in-app purchases too.
                                            List<Purchase> all = new ArrayList<>(purchases);
                                            all.addAll(subsPurchases);
                                            onQueryPurchasesFinished(subsResult, all);
                                        });
                                return;
                            }
                            onQueryPurchasesFinished(result, purchases);
                        }
                    });
        };

        executeServiceRequest(queryToExecute);
    }


    public void startServiceConnection(final Runnable executeOnSuccess) {
        // The runnable runs only on OK; on failure it is dropped and only the response code is
        // kept. The listener stays registered, so a later disconnect clears mIsServiceConnected.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(LOG_TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Stored after the runnable, so code run on success still sees the previous value,
                // -1 on the first connection.
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }


    private void executeServiceRequest(Runnable runnable) {
        // Runs the request immediately when connected; a failed setup drops it and nothing keeps
        // it for later.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            // (feel free to introduce your retry policy here).
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Make sure a real public key has been configured
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            // Verification runs on the device with the configured key; an IOException counts as an
            // invalid signature, so handlePurchase skips the purchase.
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public static void alert(final Activity activity, final String title, final String message) {
        // Posts to the UI thread, so billing callbacks on other threads may call it; the dialog
        // has one OK button with no action.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String okLabel = activity.getApplicationContext().getString(R.string.ok_button_text);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNeutralButton(okLabel, null);
                android.app.AlertDialog alert = builder.create();
                alert.show();
                wrapperDialog(alert);
            }
        });
    }


    /**
     * Applies sticky immersive flags to the dialog's decor view so the navigation bar stays hidden
     * while it shows; IMMERSIVE_STICKY needs API 19, hence the KITKAT check, and any exception,
     * such as a null window, is only logged.
     */
    private static void wrapperDialog(android.app.Dialog d) {
        try {
            View view = d.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );

        } catch (Exception e) {
            LogUtils.D("dialog window full failed.");
        }
    }

    /**
     * Writes to the private userdatas file with apply, which saves to disk in the background;
     * readSharedPreferences in this process sees the new value at once.
     */
    private void writeSharedPreferences(String key, String value) {
        SharedPreferences settings = mActivity.
                getSharedPreferences("userdatas", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String readSharedPreferences(String key, String defaultValue) {
        SharedPreferences settings = mActivity.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }


    /**
     * Posts packageName, productId, purchaseToken and storageFlag 1 as JSON to the validation
     * service. The reply must hold a data field whose text is itself JSON with an integer
     * purchaseStatus: 0 or 10 mean Success, -1 InvalidReceipt, any other value ValidationFailed.
     * The answer carries no token, so handlePurchaseLocal applies it by queue position.
     */
    private void fenvabexGoogleServices(String packageName,String productId,String purchaseToken){
        JSONObject store = null;
        try {
            store = new JSONObject();
            store.put("packageName",packageName);
            store.put("productId",productId);
            store.put("purchaseToken",purchaseToken);
            store.put("storageFlag", 1);
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Google Validate exception:" + e.getMessage());
        }

        // post 请求
        HttpRequest clientRequest = new HttpRequest.ClientBuilder()
                .addBodyParams(store.toString())
                .build();
        // Each reply, network failure or malformed reply leads to one handlePurchaseLocal call;
        // failures and parse errors count as ValidationFailed.
        HttpUtils.getInstance().post("", "https://iapreport.example/google/purchases/verify", clientRequest, new StringCallback() {
            @Override
            public void onFailure(Throwable e) {
                Log.d(LOG_TAG, "Google Validate failure:" + e.getMessage());
                handlePurchaseLocal(IabResult.ValidationFailed,-1);
            }

            @Override
            public void onSuccess(String s) {
                Log.d(LOG_TAG, "Google Validate success:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject object = new JSONObject(jsonObject.getString("data"));
                    int purchaseStatus = object.getInt("purchaseStatus");
                    //验证成功,直接进入下一步的关注等待拿数据操作
                    if(purchaseStatus == 0 || purchaseStatus == 10){
                        handlePurchaseLocal(IabResult.Success, purchaseStatus);
                    }else if(purchaseStatus == -1){
                        handlePurchaseLocal(IabResult.InvalidReceipt,-1);
                    }else {
                        handlePurchaseLocal(IabResult.ValidationFailed,-1);
                    }
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "Google Validate onSuccess JSON exception:" + e.getMessage());
                    handlePurchaseLocal(IabResult.ValidationFailed,-1);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs a validated purchase through the AppsFlyer SDK with revenue as micros / 1,000,000 in
     * the product's currency, e.g. 1990000 micros gives 1.99. Null details, as for an id missing
     * from the in-app map, skip the event.
     */
    private void afPurchaseEvent(ProductDetails skuDetails, Purchase purchase) {
        if (skuDetails == null) {
            return;
        }
        Log.d(LOG_TAG,"sku Details---" +
                "sku:" + skuDetails.getProductId() +
                ";type:" + skuDetails.getProductType() +
                ";price:" + skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f +
                ";priceCode:" + skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("af_content_id", skuDetails.getProductId());
        eventValues.put("af_currency", skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        eventValues.put("af_content_type", skuDetails.getProductType());
        eventValues.put("af_revenue", String.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f));
        eventValues.put("af_validated", true + "");

        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(mActivity.getApplicationContext(),
                BASE_64_ENCODED_PUBLIC_KEY,
                purchase.getSignature(),
                purchase.getOriginalJson(),
                String.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f),
                skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
                eventValues);
    }

    /**
     * SkuDetails counterpart that sends the same event values taken from the older API.
     */
    private void afPurchaseEvent(SkuDetails skuDetails, Purchase purchase) {
        if (skuDetails == null) {
            return;
        }
        Log.d(LOG_TAG,"sku Details---" +
                "sku:" + skuDetails.getSku() +
                ";type:" + skuDetails.getType() +
                ";price:" + skuDetails.getPriceAmountMicros() / 1000000f +
                ";priceCode:" + skuDetails.getPriceCurrencyCode());
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("af_content_id", skuDetails.getSku());
        eventValues.put("af_currency", skuDetails.getPriceCurrencyCode());
        eventValues.put("af_content_type", skuDetails.getType());
        eventValues.put("af_revenue", String.valueOf(skuDetails.getPriceAmountMicros() / 1000000f));
        eventValues.put("af_validated", true + "");
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(mActivity.getApplicationContext(),
                BASE_64_ENCODED_PUBLIC_KEY,
                purchase.getSignature(),
                purchase.getOriginalJson(),
                String.valueOf(skuDetails.getPriceAmountMicros() / 1000000f),
                skuDetails.getPriceCurrencyCode(),
                eventValues);
    }

    //验证结果回调
    public void afValidatorCallback(){
        // Registers a listener that only logs the SDK's validation outcome; no purchase state
        // changes here.
        AppsFlyerLib.getInstance().registerValidatorListener(mActivity.getApplicationContext(), new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d(LOG_TAG, "Purchase validated successfully");
            }
            @Override
            public void onValidateInAppFailure(String error) {
                Log.d(LOG_TAG, "onValidateInAppFailure called: " + error);
            }
        });
    }

    /**
     * Numeric codes sent to the game as the second field of a PurchaseFinished message, grouped by
     * hundreds: 0 and 1 success, 100 cancel, 2xx validation, 300 sku, 400 other.
     */
    public enum IabResult {
        Success(0),
        RepeatedPurchase(1),

        UserCancelled(100),

        InvalidReceipt(200),
        ValidationFailed(210), // 网络问题导致的Failed
        NoUnfinishedTransaction(220),

        InvalidSku(300),

        Other(400);

        private int value;

        IabResult(int value) {
            this.value = value;
        }
    }

    /**
     * First field of each callback string: 12100 entitlement sync, 12110 purchase result, 12200
     * subscription status.
     */
    public enum IabCallbackAction {
        SyncFinished(12100),
        PurchaseFinished(12110),
        SubscriptionStatusChecked(12200);
        private int value;

        IabCallbackAction(int value) {
            this.value = value;
        }
    }


    private void handlePurchaseLocal(IabResult iabResult, int purchaseStatus) {
        // Applies one server answer. In original-entitlement mode it serves the first queued
        // revalidation; otherwise it takes the last pending purchase, updates the queue and the
        // unvalidated-order cache, then dispatches to the handler for the purchase's kind.
        if (isOriginalEntitlement) {
            // 不存在时也会检测 因为当前值是单次有效的 只标记是否走过验证
            if(mValidatorOnOriginal.size() == 0){
                return ;
            }
            Purchase purchase = mValidatorOnOriginal.get(0);
            // Only the first product id of the purchase is used, here and in the other branch.
            String skuId = purchase.getProducts().get(0);
            //从缓存中删除该订单
            if (iabResult == IabResult.Success || iabResult == IabResult.InvalidReceipt) {
                removeUnValidatePurchaseID(purchase.getOrderId());
            }

            if (iabResult == IabResult.Success) {
                if (mIabJniCallback != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(IabCallbackAction.SyncFinished.value);
                    builder.append(IabJniParamSeparator);
                    builder.append(skuId);
                    mIabJniCallback.callIabCSharpFunc(builder.toString());
                    Log.d(LOG_TAG, "Owned Entitlements : " + builder.toString());
                }
            }

            //出现单号无效时，结束该交易
            if (iabResult == IabResult.InvalidReceipt) {
                // An invalid revalidated entitlement goes through a consume-mode query, which
                // acknowledges it rather than leaving it pending.
                finishTransaction(skuId);
            }

            mValidatorOnOriginal.remove(0);
        } else {


            if (mValidatorPurchase.size() == 0) {
                Log.d(LOG_TAG, "Validator Purchase List is null..");
                return;
            }
            // Chosen by position, not by token: the newest queued purchase receives this answer.
            Purchase purchase = mValidatorPurchase.get(mValidatorPurchase.size() - 1);
            String skuId = purchase.getProducts().get(0);
            Log.d(LOG_TAG, "Validation Over Purchase Id is:" + purchase.getOrderId());
            //如果验证失败不删除,登陆时再次验证
            if (iabResult == IabResult.ValidationFailed) {
                //缓存未验证的信息(离线提交)
                cacheUnValidatePurchaseID(purchase.getOrderId());
                //如果是非消耗商品去下次启动验证是否有效
                if(mOriginalEntitlementSkuList.contains(purchase.getProducts().get(0))){
                    // Failed entitlements leave the queue because the next purchase query
                    // revalidates them from the cached order id; failed consumables stay queued
                    // for validateUnfinishedTransaction.
                    Log.d(LOG_TAG, "del purchase in no ads..");
                    mValidatorPurchase.remove(mValidatorPurchase.size() -1);
                }
            } else if (iabResult == IabResult.Success) {
                //purchaseStatus 为 10 时不上报af
                if(purchaseStatus != 10){
                    sendAfAction(skuId, purchase);
                }
                //删除末尾商品
                mValidatorPurchase.remove(mValidatorPurchase.size() -1);
                //成功时通知u3d去做关注
                WJUtils.sendMessageToCpp(_ACTION_APPSFLYER_PURCHASE_VALIDATOR, 0, skuId);
                //删除缓存中的该订单
                removeUnValidatePurchaseID(purchase.getOrderId());
            } else {
                // 删除掉未验证通过的
                mValidatorPurchase.remove(mValidatorPurchase.size() -1);
                //Invalid 的Purchase应该在验证结束后就去Consume Or Acknowledge
                finishTransaction(skuId);
            }

            // Every outcome reaches a handler, which acts only on PURCHASED state; ids outside the
            // consumable and entitlement lists are handled as subscriptions.
            if (mOriginalConsumableSkuList.contains(skuId)) {
                handleConsumablePurchase(purchase, skuId, iabResult);
            } else if (mOriginalEntitlementSkuList.contains(skuId)) {
                handleEntitlementPurchase(purchase, skuId, iabResult);
            } else {
                handleSubscriptionPurchase(purchase, skuId);
            }
        }
    }

    //正式环境上报af信息
    private void sendAfAction(String skuId, Purchase purchase) {
        // Skipped for debuggable builds per LBMaxUtil.isApkInDebug; only the in-app maps are
        // consulted, so subscription ids give null details and no event. Any exception is printed
        // and ignored.
        try {
            if (!LBMaxUtil.isApkInDebug(mActivity.getApplicationContext())) {
                if(isProductDetailsSupported()){
                    afPurchaseEvent(mInAppProductDetailsMap.get(skuId), purchase);
                }else {
                    afPurchaseEvent(mInAppSkuDetailsMap.get(skuId), purchase);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isProductDetailsSupported() {
        // Asked on every call rather than stored; the answer picks the API path, so query and
        // lookup only meet the same maps while it stays the same.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Stores entries as JSON strings such as {"id":"A1"} in the string set pay_validate_un_finish
     * of the validate preferences, writing a new set built from the old one; an id cached twice
     * collapses into one entry.
     */
    private void cacheUnValidatePurchaseID(String orderId) {
        try {
            JSONObject store = new JSONObject();
            store.put("id", orderId);

            //缓存全部
            Set<String> stringSet = SPUtils.getInstance("validate").getStringSet("pay_validate_un_finish", new HashSet<String>());
            Set<String> updatedSet = new HashSet<>();
            updatedSet.add(store.toString());
            updatedSet.addAll(stringSet);
            SPUtils.getInstance("validate").put("pay_validate_un_finish", updatedSet);
            Log.d(LOG_TAG, "cache Un Validate ID success.(" + store.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the set without entries whose id equals orderId; an empty or null orderId removes
     * nothing but the set is still rewritten.
     */
    private void removeUnValidatePurchaseID(String orderId) {
        try {
            Set<String> stringSet = SPUtils.getInstance("validate").getStringSet("pay_validate_un_finish", new HashSet<String>());
            Set<String> updatedSet = new HashSet<>();
            for (String orderSet : stringSet) {
                JSONObject jsonObject = new JSONObject(orderSet);
                String id = jsonObject.getString("id");
                //删除
                if (!TextUtils.isEmpty(orderId) && orderId.equals(id)) {
                    Log.d(LOG_TAG, "remove un Validate ID success. (" + id + ")");
                    continue;
                }
                updatedSet.add(orderSet);
            }

            //刷新全部
            SPUtils.getInstance("validate").put("pay_validate_un_finish", updatedSet);
            Log.d(LOG_TAG, "current un Validate size is (" + updatedSet.size() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the purchase's order id is cached as unvalidated; a matching consumable is
     * also pushed back onto mValidatorPurchase so validateUnfinishedTransaction can resend it. A
     * malformed entry ends the scan and returns false.
     */
    private boolean getUnValidatorPurchase(Purchase purchase) {
        try {
            Set<String> stringSet = SPUtils.getInstance("validate").getStringSet("pay_validate_un_finish", new HashSet<String>());
            for (String orderSet : stringSet) {
                Log.d(LOG_TAG, "will be check validate info (" + orderSet + ")");
                JSONObject jsonObject = new JSONObject(orderSet);
                String orderId = purchase.getOrderId();
                String unId = jsonObject.getString("id");
                if(orderId.equals(unId)){
                    if(mOriginalConsumableSkuList.contains(purchase.getProducts().get(0))){
                        mValidatorPurchase.add(purchase);
                    }
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //上次未验证交易
        return false;
    }

     /**
      * Resubmits the newest pending purchase for server validation, clearing the
      * original-entitlement flag first so the answer goes to mValidatorPurchase. With an empty
      * queue it reports NoUnfinishedTransaction as 12110##@##220##@## with an empty sku field.
      */
     public void validateUnfinishedTransaction() {
        //忽略内购的永久乐观的权限
        isOriginalEntitlement = false;
        Log.d(LOG_TAG, "CheckUnfinishedConsumableTransaction() for unity");
        if(mValidatorPurchase != null && mValidatorPurchase.size() > 0){
            Purchase purchase = mValidatorPurchase.get(mValidatorPurchase.size() -1);
            String skuId = purchase.getProducts().get(0);
            Log.d(LOG_TAG, purchase.getPurchaseToken());
            // Set so that failure results name the resubmitted id.
            mCurrentPurchaseSkuId = skuId;
            //重新加入验证队列
            Log.d(LOG_TAG, "validateUnfinished orderId:" + purchase.getOrderId());
            fenvabexGoogleServices(purchase.getPackageName(),skuId,purchase.getPurchaseToken());
        }else{
            if (mIabJniCallback == null) {
                Log.w(LOG_TAG, "Unity Callback is not set.");
                return;
            }
            int actionCode = IabCallbackAction.PurchaseFinished.value;
            int iabResult = IabResult.NoUnfinishedTransaction.value;
            mIabJniCallback.callIabCSharpFunc(actionCode + IabJniParamSeparator + iabResult + IabJniParamSeparator);
            Log.d(LOG_TAG, "send NoUnfinishedTransaction..");
        }
    }
}
