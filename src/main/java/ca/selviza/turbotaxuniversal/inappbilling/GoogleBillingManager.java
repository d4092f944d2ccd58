/*
 * Runs an in-app purchase of a dynamically priced item through the Play Billing client. A
 * shopping-cart JSON string is parsed into a price and a versioned SKU, a background POST
 * exchanges them for a dynamic SKU token, and the billing flow is then launched with that token.
 * The connection, token fetch and purchase share currentState and nextState, so a purchase
 * requested while another step is running is recorded in nextState and picked up when that step
 * ends. Results from billing, consumption and token retrieval are reported to the
 * PurchaseCallbacks given at construction. Purchases found when the connection is set up are
 * cached in skusPurchased and their tokens stored in shared preferences; these supply the next run
 * number for a SKU and let an earlier unconsumed purchase be reported instead of buying again.
 */
package ca.selviza.turbotaxuniversal.inappbilling;

import android.os.AsyncTask;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity;
import ca.selviza.turbotaxuniversal.appshell.model.DynamicPrices.DynamicPricePayload;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil;
import ca.selviza.turbotaxuniversal.di.KoinHelper;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.task.BaseCheckAuthorizationCompletionHandler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.DynamicSkuItem;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.intuit.spc.authorization.handshake.AuthorizationState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the billing client's listener in startConnection, so every purchase result,
 * whether the flow succeeds, fails or is cancelled, arrives in onPurchasesUpdated.
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {
    final String TAG = "DYNAMIC PURCHASE";
    private BillingClient mBillingClient;

    /**
     * Refilled from queryPurchases after each successful setup and shrunk only by
     * removeConsumedPurchase; createSkuToPurchase reads it for the next run number and
     * startGooglePurchase reads it to find an earlier purchase of the same base SKU.
     */
    private final List<Purchase> skusPurchased = new ArrayList<>();
    /**
     * Assigned only in getDynamicSkuToken and used as the context for shared preferences and for
     * launching the billing flow, so getDynamicSkuToken has to run before a purchase can start.
     */
    TTUActivity mCallingActivity;

    final String paymentEndPoint = "api/v1/paymentapi/shoppingCartModel";
    final String DSKU_TOKEN_KEY = "dynamic_price_token";
    final String TAG_DSKU_TOKEN_START_CREATION = "Dynamic_Purchase_DSKU_Start_Creation";
    final String TAG_DSKU_TOKEN_START_CREATION_PAYLOAD = "Dynamic_Purchase_DSKU_Start_Creation_Payload";
    final String TAG_DSKU_TOKEN_RECEIVED = "Dynamic_Purchase_DSKU_Created";
    final String TAG_DSKU_TOKEN_SHOPPING_CART_ERROR = "Dynamic_Purchase_Shopping_Cart_Error";
    final String TAG_DSKU_TOKEN_PARSING_ERROR = "Dynamic_Purchase_DSKU_Token_Parsing_Error";
    final String TAG_DSKU_TOKEN_PAYLOAD_ERROR = "Dynamic_Purchase_DSKU_Token_Payload_Error";
    final String TAG_DSKU_TOKEN_ERROR = "Dynamic_Purchase_DSKU_Token_Creation_Error";
    final String TAG_DSKU_NETWORK_ERROR="Dynamic_Purchase_DSKU_Network_Error";
    final String TAG_PURCHASE_INITIATED = "Dynamic_Purchase_Purchase_Started";
    final String TAG_PURCHASE_COMPLETED = "Dynamic_Purchase_Purchase_Completed";
    final String TAG_PURCHASE_VERIFIED = "Dynamic_Purchase_Verified";
    final String TAG_PURCHASE_CONSUME_START = "Dynamic_Purchase_Consume_Start";
    final String TAG_PURCHASE_CONSUMED = "Dynamic_Purchase_Consumed";
    final String TAG_ITEM_OWNED = "Dynamic_Purchase_Item_Already_Owned";
    final String TAG_ITEM_NOT_OWNED = "Dynamic_Purchase_Item_Not_Owned";
    final String TAG_PURCHASE_CANCELED = "Dynamic_Purchase_User_Cancel";
    final String TAG_BILLING_NOT_AVAILABLE = "Dynamic_Purchase_Google_Billing_Not_Available";
    final String TAG_NETWORK_DOWN = "Dynamic_Purchase_Network_Down";
    final String TAG_GENERIC_ERROR = "Dynamic_Purchase_Generic_Error";
    final String TAG_PURCHASE_ERROR = "Dynamic_Purchase_ERROR";

    final String TAG_FOUND_UNCONSUMED_PURCHASE="Dynamic_Purchase_UnconsumedToken";
    final String TAG_PURCHASE_CONSUMED_ERROR = "Dynamic_Purchase_Consume_Error";

    /**
     * Holds the cart subTotal string from the last successful parse in getDynamicSkuToken.
     */
    public String purchasePrice;
    private PurchaseCallbacks mPurchaseCallback;
    /**
     * Holds a base SKU with a run suffix, such as "abc.3"; consumePurchase sets it back to null.
     */
    private String mSku;
    /**
     * Filled by onPostExecute from the token service response and reset to null once
     * onPurchasesUpdated accepts a new purchase.
     */
    private String mDynamicSkuToken;

    /**
     * currentState is the step now in progress; nextState records a purchase that was asked for
     * while another step was running.
     */
    private PURCHASE_STATE currentState;
    private PURCHASE_STATE nextState;

    /**
     * Counts connection attempts since the last OK setup; it caps retries after
     * BILLING_UNAVAILABLE or FEATURE_NOT_SUPPORTED.
     */
    private int retryCount = 0;

    /**
     * Gets the SKU of each purchase found at setup whose token is not marked consumed in
     * preferences; being a set, a SKU appears once however many such purchases share it.
     */
    HashSet<String> purchasedSkusAvailableForConsumption;

    public GoogleBillingManager(PurchaseCallbacks callback) {
        mPurchaseCallback = callback;
        currentState = PURCHASE_STATE.IDLE;
        nextState = PURCHASE_STATE.IDLE;
        purchasedSkusAvailableForConsumption = new HashSet<>();
    }

    /* Call this method once you are sure you are starting payment. Takes care of network connectivity */
    public void startConnection() {
        // Set before connecting so that a startGooglePurchase call during setup is deferred into
        // nextState rather than launching early.
        currentState = PURCHASE_STATE.START_GOOGLE_CONNECTION;
        if (mBillingClient == null) {
            // Created lazily on the first call with the application context, so the client does
            // not hold on to an activity.
            mBillingClient = BillingClient.newBuilder(TurboTaxUniversalApp.getInstance().getApplicationContext())
                    .setListener(this)
                    .build();
        } else if (mBillingClient.isReady()) {
            // Already connected: no new connection is started, and a purchase deferred into
            // nextState leads to a startGooglePurchase call.
            mPurchaseCallback.onBillingServiceReady();

            if (nextState == PURCHASE_STATE.START_PURCHASE || currentState == PURCHASE_STATE.START_PURCHASE){
                startGooglePurchase();
            }
            return;
        }

        // Incremented before each attempt and reset to 0 in the OK branch, so it counts
        // consecutive failed setups.
        retryCount++;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    retryCount = 0;
                    //Query all the previous Purchases
                    Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    // Cleared first so the list mirrors only the latest query; a null purchases
                    // list leaves it empty.
                    skusPurchased.clear();
                    if (purchaseResult.getPurchasesList() != null) {
                        skusPurchased.addAll(purchaseResult.getPurchasesList());
                    }

                    //Save the PurchaseToken of each purchase
                    for(Purchase p:skusPurchased) {
                        // Storing the token under its SKU lets onPurchasesUpdated later tell a
                        // purchase already seen here from a new one.
                        SharedPreferencesUtil.setPurchasedItem(mCallingActivity, p.getSku(),p.getPurchaseToken());

                        // Verify that this purchase is consumed. If it is not than add to the list to be consumed
                        if (!SharedPreferencesUtil.tokenHasBeenConsumed(mCallingActivity,p.getPurchaseToken())) {
                            purchasedSkusAvailableForConsumption.add(p.getSku());
                        }
                    }

                    // Chooses by currentState at the moment setup completes: CONSUME_PURCHASE
                    // consumes the purchase identified by mDynamicSkuToken, and START_PURCHASE
                    // launches the purchase flow.
                    if (currentState == PURCHASE_STATE.CONSUME_PURCHASE) {
                        consumePurchase(mDynamicSkuToken);
                    } else if (currentState == PURCHASE_STATE.START_PURCHASE) {
                        startGooglePurchase();
                    }
                    //When the listener is ready start the purchase flow
                    mPurchaseCallback.onBillingServiceReady();

                } else if (billingResponseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE ||
                        billingResponseCode == BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED) {
                    Logger.e(Logger.Type.ALL, TAG_BILLING_NOT_AVAILABLE, "Google Billing not available");
                    // Since retryCount grows on each attempt, this permits at most three attempts
                    // in a row; googlePayNotSupported is still reported after every failed
                    // attempt, including those that are retried.
                    if (retryCount < 3) {
                        startConnection();
                    }
                    mPurchaseCallback.googlePayNotSupported();
                } else if (billingResponseCode == BillingClient.BillingResponse.SERVICE_UNAVAILABLE) {
                    // No retry is made for SERVICE_UNAVAILABLE, and response codes other than
                    // those tested here produce no callback at all.
                    Logger.e(Logger.Type.ALL, TAG_NETWORK_DOWN, "Network unavailable");
                    mPurchaseCallback.onNetworkDown();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

                 // The disconnect is only reported; no reconnect is started here.
                 mPurchaseCallback.onBillingServiceDisconnected();
            }
        });
    }

    // Callback for all Purchases.  Checks to make sure a purchase was successful and then processes
    //  the result
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any purchase result ends the current step and drops a deferred purchase request.
        currentState = PURCHASE_STATE.IDLE;
        nextState = PURCHASE_STATE.IDLE;
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && ! purchases.isEmpty()) {
            //Make sure you got the correct item.  If the item is found, then process the SKU and Purchase Token information
            if (mSku == null) {
                Logger.e(Logger.Type.ALL, TAG_GENERIC_ERROR, "mSku should not be null.  Nothing to compare too. Using stored sku to compare");
                // Falls back to the SKU that startGooglePurchase saved just before launching the
                // flow.
                mSku = SharedPreferencesUtil.getSkuBeingPurchased(mCallingActivity);
            }
            for (Purchase p : purchases) {
                // The match includes the run suffix, so a purchase of "abc.2" does not match an
                // mSku of "abc.3".
                if (p.getSku() != null && mSku != null && mSku.compareTo(p.getSku()) == 0) {
                    String token = SharedPreferencesUtil.getPurchaseToken(mCallingActivity,p.getSku());
                    // A purchase counts as new only when its token differs from the one stored at
                    // setup; for example, if "abc.3" was stored with token T and the update
                    // carries T again, it is skipped and no callback fires for it.
                    if (token == null || !p.getPurchaseToken().contentEquals(token)) {
                        Logger.d(Logger.Type.ALL, TAG_PURCHASE_COMPLETED, "Already Purchased Item sku: " + p.getSku() + " Token " + p.getPurchaseToken());
                        //reset the item state of consumed
                        SharedPreferencesUtil.setItemConsumed(mCallingActivity, p.getPurchaseToken(),false);
                        // Reset the Token to null.
                        mDynamicSkuToken = null;
                        // The first new matching purchase ends processing, and any purchases after
                        // it in the list are not examined.
                        mPurchaseCallback.onPurchaseComplete(mSku, p.getPurchaseToken());

                        return;
                    }
                } else {
                    // Each non-matching purchase reports a generic error, so one update can
                    // produce several of these before or without a match.
                    Logger.e(Logger.Type.ALL, TAG_GENERIC_ERROR, "Received bad data. mSKU:"+mSku+ "purchase Sku:"+p.getSku()+" p.getOrderId() "+p.getOrderId());
                    mPurchaseCallback.onGenericError();
                }
            }
        } else if (responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
            Logger.e(Logger.Type.ALL, TAG_BILLING_NOT_AVAILABLE, "Purchase Initiated, Google Billing not available");
            mPurchaseCallback.onNetworkDown();

        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Logger.d(Logger.Type.ALL, TAG_PURCHASE_CANCELED, "User has canceled the purchase flow");
            mPurchaseCallback.onPurchaseCancelled();
        } else {
            Logger.e(Logger.Type.ALL, TAG_PURCHASE_ERROR, "Purchase Error.  Response code: " + responseCode);
            mPurchaseCallback.onGenericError();
        }
    }

    /**
     * Ignores a repeat call while a fetch is running, but it still replaces mCallingActivity
     * first; the token then arrives in the token service's onPostExecute after an authorization
     * check.
     */
    public void getDynamicSkuToken(TTUActivity activity, String shoppingCart) {
        mCallingActivity = activity;
        if (currentState == PURCHASE_STATE.FETCHING_DYNAMIC_TOKEN) return;
        currentState = PURCHASE_STATE.FETCHING_DYNAMIC_TOKEN;
        Logger.d(Logger.Type.ALL, TAG, "Raw data request: " + shoppingCart);
        JSONObject sc;
        try {
            sc = new JSONObject(shoppingCart);
            // The subTotal stays a string here and is parsed as a BigDecimal in the background
            // task, which avoids rounding through floating point.
            final String price = sc.getJSONObject("ShoppingCartModel").getString("subTotal");
            purchasePrice = price;

            mSku = sc.getJSONObject("ShoppingCartModel").getString("skuName");
            // For example, skuName "abc" with cached purchases "abc.1" and "abc.4" becomes
            // "abc.5".
            mSku = createSkuToPurchase(mSku);

            final DynamicPurchaseTokenService gds = new DynamicPurchaseTokenService();
            TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient().checkAuthorizationAsync(new BaseCheckAuthorizationCompletionHandler() {
                @Override
                public void checkAuthorizationCompleted(AuthorizationState authorizationState, Map<String, String> parameters, Exception reason) {
                    // Runs asynchronously: signed out asks for sign-in, signed in starts the token
                    // request, and any other state is treated as a generic error.
                    super.checkAuthorizationCompleted(authorizationState, parameters, reason);

                    Logger.d(Logger.Type.ALL, TAG_DSKU_TOKEN_START_CREATION, "Create DSKU with sku: " + mSku + " Price: " + price + " AuthState: " + authorizationState.name());
                    //Token will come down in the on post execute for the dynamic service
                    if (authorizationState == AuthorizationState.SIGNED_OUT) {
                        mPurchaseCallback.onAuthExpired();
                    } else if (authorizationState == AuthorizationState.SIGNED_IN){
                        // A new task instance is built on each call of the method, since an
                        // AsyncTask can be executed only once.
                        gds.execute(price);
                    }else {
                        mPurchaseCallback.onGenericError();
                    }
                }
            });

        } catch (JSONException e) {
            // Reached when the cart is not JSON or lacks ShoppingCartModel, subTotal or skuName.
            Logger.e(Logger.Type.ALL, TAG_DSKU_TOKEN_SHOPPING_CART_ERROR, "Error getting DSKU Shopping cart could not be parsed Shopping Cart:" + shoppingCart);
            mPurchaseCallback.onErrorRetrievingDSKUToken();
        }
    }

    /*** IMPORTANT NOTE TO ANYONE TRYING TO UNDERSTAND THIS CODE:
     * The following method can only proceed AFTER you successfully receive the DSKU token.
     */

    public void startGooglePurchase() {
        //Defer the purchase until the current step has finished
        if (currentState == PURCHASE_STATE.FETCHING_DYNAMIC_TOKEN) {
            // Both waiting states record the request in nextState; onPostExecute or the connection
            // code reads it when its step finishes.
            nextState = PURCHASE_STATE.START_PURCHASE;
            return;
        } else if (currentState == PURCHASE_STATE.START_GOOGLE_CONNECTION) {
            nextState = PURCHASE_STATE.START_PURCHASE;
            return;
        }

        //Prevent a lower level crash by ensuring this is non null;
        if (mSku == null || mDynamicSkuToken == null) {
            // Both values are passed to DynamicSkuItem below, so a missing token or SKU stops here
            // with a generic error.
            Logger.e(Logger.Type.ALL, TAG_DSKU_TOKEN_ERROR, "Either mSKU (" + mSku + ") was null or the DSKU Token (" +
                    mDynamicSkuToken + ")was null");
            mPurchaseCallback.onGenericError();
            return;
        }
        currentState = PURCHASE_STATE.START_PURCHASE;

        // Reconnect to the billing service first if it is not ready
        if (!mBillingClient.isReady()) {
            startConnection();
            return;
        }

        // Only the part before the dot is compared, so any run of the same base SKU counts as an
        // earlier purchase.
        String rawSkuForDesiredPurchase = getRawSku(mSku);

        if (skusPurchased != null) {
            for (Purchase p : skusPurchased) {
                String rawSku = getRawSku(p.getSku());
                // For example, wanting "abc.3" while the cache holds "abc.2" gives "abc" on both
                // sides, so the existing purchase is reported as complete and no new flow is
                // launched.
                if (rawSkuForDesiredPurchase.compareTo(rawSku) == 0) {
                    SimpleDateFormat format = new SimpleDateFormat();
                    String time = format.format(new Date(p.getPurchaseTime()));
                    Logger.d(Logger.Type.ALL, TAG_FOUND_UNCONSUMED_PURCHASE, "Found a sku that was not consumed.  Purchase info to follow." +
                            "  Time of Purchase:" + time + "SKU purchased "+p.getSku()+"OrderID: "+p.getOrderId()+"Purchase Token "+p.getPurchaseToken() );
                    mPurchaseCallback.onPurchaseComplete(p.getSku(),p.getPurchaseToken());
                    return;
                }
            }
        }

        // Saved so onPurchasesUpdated can still compare against this SKU if mSku is null when the
        // result arrives.
        SharedPreferencesUtil.setSkuBeingPurchased(mCallingActivity,mSku);
        // The title and description come from string resources; the SKU and dynamic token identify
        // the priced item.
        DynamicSkuItem dynamicSkuToPurchase = new DynamicSkuItem(mCallingActivity.getString(R.string.purchase_title),
                mSku, mDynamicSkuToken, mCallingActivity.getString(R.string.purchase_description, 2020));

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setDynamicSku(dynamicSkuToPurchase)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        Logger.d(Logger.Type.ALL, TAG_PURCHASE_INITIATED, "Start purchase with DSKU Token:" + mDynamicSkuToken);

        // The purchase result is then processed in the callback for onPurchasesUpdated
        int responseCode = mBillingClient.launchBillingFlow(mCallingActivity, flowParams);
        if (responseCode == BillingClient.BillingResponse.SERVICE_UNAVAILABLE) {
            Logger.e(Logger.Type.ALL, TAG_NETWORK_DOWN, "Purchase Initiated, Google Billing not available");
            mPurchaseCallback.onNetworkDown();
        } else if (responseCode == BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
            Logger.e(Logger.Type.ALL, TAG_BILLING_NOT_AVAILABLE, "Service Disconnected");
            // State is set to START_PURCHASE before reconnecting, and startConnection then
            // replaces it with its own state.
            currentState = PURCHASE_STATE.START_PURCHASE;
            startConnection();
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            Logger.d(Logger.Type.ALL, TAG_ITEM_OWNED, "Item Owned sku:" + mSku + " DSKU token: " + mDynamicSkuToken);
            // Moves to the next run and tries again; for example "abc.3" becomes "abc.4", and this
            // repeats until a run is not owned or another code comes back.
            mSku = getRawSku(mSku) + "." + (getSkuRun(mSku) + 1);
            //Try again
            startGooglePurchase();
        } else if (responseCode != 0) {
            Logger.e(Logger.Type.ALL, TAG_DSKU_TOKEN_ERROR, "Purchase started but an error was reported code: " + responseCode);
            mPurchaseCallback.onGenericError();
        }
    }

    // Consumes the purchase identified by the given purchase token
    public void consumePurchase(String purchaseToken) {
        // Clearing mSku means the next purchase must rebuild it through getDynamicSkuToken.
        currentState = PURCHASE_STATE.CONSUME_PURCHASE;

        // Request to consume the purchase token
        mSku = null;
        Logger.d(Logger.Type.ALL, TAG_PURCHASE_CONSUME_START, "Consume started Purchase Token:" + purchaseToken);
        mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (responseCode == BillingClient.BillingResponse.ITEM_NOT_OWNED) {
                    Logger.e(Logger.Type.SERVER, TAG_ITEM_NOT_OWNED, "Attempt to consume item not owned, token: " +
                            purchaseToken);
                } else if (responseCode == BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
                    //Item has not been successfully consumed
                    startConnection();
                } else if (responseCode == BillingClient.BillingResponse.OK) {
                    // Marking the token consumed keeps later connection setups from adding its SKU
                    // to the set of purchases available for consumption; skusPurchased itself is
                    // changed only by removeConsumedPurchase.
                    SharedPreferencesUtil.setItemConsumed(mCallingActivity, purchaseToken, true);
                    currentState = PURCHASE_STATE.IDLE;

                    Logger.d(Logger.Type.ALL, TAG_PURCHASE_CONSUMED, "Consumed purchase with Purchase Token:" + purchaseToken);
                    mPurchaseCallback.onPurchaseConsumed(purchaseToken);

                } else {
                    Logger.e(Logger.Type.SERVER, TAG_PURCHASE_CONSUMED_ERROR, "Consume Error.  Error Code " + responseCode + "Purchase Token:" + purchaseToken);
                    mPurchaseCallback.onGenericError();
                }
            }
        });
    }

    /**
     * doInBackground performs the network POST off the main thread, and onPostExecute parses the
     * result on the main thread, where the callbacks and startGooglePurchase run.
     */
    private class DynamicPurchaseTokenService extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... shoppingCart) {
            String response = null;
            BigDecimal m = new BigDecimal(shoppingCart[0]);
            // The price is sent in millionths: "12.99" becomes 12990000; fractions below one
            // millionth are dropped, and intValue cannot represent prices above 2147.483647.
            int newPrice = m.multiply(new BigDecimal(1000000)).intValue();
            try {
                URL url = new URL(Configuration.getGdsServer(mCallingActivity));
                HttpURLConnection urlConnection = null;
                OutputStream out;
                BufferedReader br;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    // The request carries the current access token as a bearer token and the user
                    // id from the app's auth model.
                    urlConnection.setRequestProperty("Authorization", "Bearer " + TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient().getSecureData().getAccessToken());
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("intuit_authid", KoinHelper.INSTANCE.getAppDataModel().getAuthModel().getUserId());
                    // The payload combines the app package name, the versioned SKU and the price
                    // in millionths.
                    DynamicPricePayload pay = new DynamicPricePayload("ca.selviza.tto.mobile", mSku, newPrice);
                    String data = pay.toString();
                    Logger.d(Logger.Type.ALL, TAG_DSKU_TOKEN_START_CREATION_PAYLOAD, "Payload to DSku creation: " + data);

                    byte[] bytes = data.getBytes("UTF-8");
                    Logger.d(Logger.Type.ALL, TAG_DSKU_TOKEN_START_CREATION_PAYLOAD, "As UTF-8: " + bytes);

                    out = urlConnection.getOutputStream();
                    out.write(bytes);
                    out.close();

                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder output = new StringBuilder();
                    String line;
                    // Response lines are joined with spaces in place of line breaks, which the
                    // JSON parsing in onPostExecute tolerates.
                    while ((line = br.readLine()) != null) {
                        output.append(line + " ");
                    }
                    response = output.toString();

                } catch (IOException e) {
                    // The response stays null on this path, so onPostExecute reports
                    // onErrorRetrievingDSKUToken as well; a 401 status additionally reports
                    // onAuthExpired.
                    mPurchaseCallback.onErrorRetrievingDSKUToken();
                    try {
                        final int rc = urlConnection.getResponseCode();
                        final String msg = urlConnection.getResponseMessage();
                        Logger.e(Logger.Type.ALL, TAG_DSKU_NETWORK_ERROR, "Network response Code: " + rc + " Response String " + msg);
                        if (rc == 401) {
                            mPurchaseCallback.onAuthExpired();
                        }
                    } catch (IOException e1) {
                        // The response details are not available; the request has already failed
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    // Runs on the background thread after any outcome, so currentState is IDLE
                    // before onPostExecute runs.
                    currentState = PURCHASE_STATE.IDLE;
                }
            } catch (MalformedURLException e) {
                // A bad server address leaves response null, which onPostExecute reports as a
                // payload error.
                Logger.e(Logger.Type.ALL, TAG,"Malformed url: gds_server",e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                JSONObject dsKUResult = null;
                try {
                    dsKUResult = new JSONObject(result);
                    // The token is read from the dynamic_price_token field; a missing field lands
                    // in the catch below.
                    mDynamicSkuToken = dsKUResult.getString(DSKU_TOKEN_KEY);
                    Logger.d(Logger.Type.ALL, TAG_DSKU_TOKEN_RECEIVED, "DSKU Token:" + mDynamicSkuToken);
                } catch (JSONException e) {
                    Logger.e(Logger.Type.ALL, TAG_DSKU_TOKEN_PARSING_ERROR, "DSKU token parsing error. Payload Received:" + result);
                    mPurchaseCallback.onErrorRetrievingDSKUToken();
                    return;
                }

                // Only the base SKU is passed on, so "abc.5" is reported as "abc".
                mPurchaseCallback.onDynamicSkuTokenRetrieved(mSku.substring(0, mSku.indexOf(".")), mDynamicSkuToken);

                //One token received and parsered, set state to idle
                currentState = PURCHASE_STATE.IDLE;
                // Picks up a purchase that startGooglePurchase deferred while the token was being
                // fetched.
                if (nextState == PURCHASE_STATE.START_PURCHASE){
                    startGooglePurchase();
                }
            } else {
                Logger.e(Logger.Type.ALL, TAG_DSKU_TOKEN_PAYLOAD_ERROR, "DSKU token parsing error. Payload was null");
                mPurchaseCallback.onErrorRetrievingDSKUToken();
            }
        }
    }

    /**
     * Finds the highest run number among cached purchases whose SKU contains the given SKU and
     * returns the next one; with none it returns SKU + ".1". Since contains is used, "ab" also
     * picks up runs of "abc".
     */
    private String createSkuToPurchase(String SKU) {
        //incase nothing has been purchased set the count to zero
        int maxRunCount = 0;

        if (skusPurchased != null && !skusPurchased.isEmpty()) {
            for (Purchase p : skusPurchased) {
                if (p.getSku().contains(SKU)) {
                    int skuRuncount = getSkuRun(p.getSku());
                    if (skuRuncount > maxRunCount) {
                        maxRunCount = skuRuncount;
                    }
                }
            }
        }
        //return the next SKU of the max count
        maxRunCount++;
        return SKU + "." + maxRunCount;
    }

    private int getSkuRun(String SKU) {
        // Parses what follows the first dot; with no dot, indexOf gives -1, so the whole string is
        // parsed and a non-numeric SKU throws NumberFormatException.
        return Integer.valueOf(SKU.substring(SKU.indexOf(".") + 1));
    }

    private String getRawSku (String SKU) {

        // Requiring an index above 0 means a SKU that starts with a dot is returned unchanged.
        if (SKU.indexOf(".") > 0 ) {
            return SKU.substring(0,SKU.indexOf("."));
        }  else {
            return SKU;
        }
    }

    /**
     * Removes the first cached purchase whose token equals the given one; an unknown token leaves
     * the list unchanged.
     */
    public void removeConsumedPurchase(String consumePurchaseToken) {
        Purchase removeFromSkusPurchased = null;
        if (skusPurchased != null) {
            for (Purchase p : skusPurchased) {
                if (p.getPurchaseToken().compareTo(consumePurchaseToken) == 0) {
                    removeFromSkusPurchased = p;
                    break;
                }
            }
        }
        //Once we found the consumed purchase we can remove the item from this list.
        if (removeFromSkusPurchased!= null) {
            skusPurchased.remove(removeFromSkusPurchased);
        }
    }

    /**
     * Only cancels a deferred purchase; a connection, token fetch or consumption already running
     * still completes and reports its result.
     */
    public void stopPaymentProcess() {
        nextState = PURCHASE_STATE.IDLE;
    }

    private enum PURCHASE_STATE {
        IDLE,
        START_GOOGLE_CONNECTION,
        FETCHING_DYNAMIC_TOKEN,
        DYNAMIC_TOKEN_FETCHED,
        START_PURCHASE,
        CONSUME_PURCHASE
    }

    /**
     * Returns false before the first startConnection, since the client is created there.
     */
    public boolean billingIsReady() {
        if (mBillingClient == null) {
            return false;
        }

        return mBillingClient.isReady();
    }
}
