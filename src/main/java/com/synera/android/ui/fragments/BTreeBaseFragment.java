/*
 * Base fragment for payment screens that gets a Braintree client token from the app's backend and
 * posts payment nonces back to it. When a subclass has turned Braintree on, onResume either reuses
 * the token kept in mAuthorization, which onCreate restores from saved state, or removes the held
 * BraintreeFragment, calls the subclass reset and requests a new token through ClientTokenAsync.
 * onClientTokenFetched stores the token, calls onAuthorizationFetched and registers this fragment
 * as a listener on mBraintreeFragment. A failed response shows a dialog offering retry or
 * dismissal, and each response received while attached is reported as an analytics event.
 * Subclasses call makeTransaction to post the nonce and device data through
 * CreateTransactionAsync, and can use the shared dialog, progress and snackbar helpers.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.models.BinData;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.async.ClientTokenAsync;
import com.synera.android.async.CreateTransactionAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Fetches the Braintree client token on resume and creates transactions on the server
public abstract class BTreeBaseFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback, BraintreeCancelListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener, ClientTokenAsync.ClientTokenLoader, CreateTransactionAsync.CreateTransactionListener {

    static final String EXTRA_ANDROID_PAY_CART = "android_pay_cart";
    static final String EXTRA_COLLECT_DEVICE_DATA = "collect_device_data";
    static final String EXTRA_PAYMENT_METHOD_NONCE = "payment_method_nonce";
    static final String EXTRA_DEVICE_DATA = "device_data";
    /**
     * Bundle keys under which the token and customer id are written in onSaveInstanceState and
     * read back in onCreate, so they survive recreation.
     */
    private static final String EXTRA_AUTHORIZATION = "com.synera.android.EXTRA_AUTHORIZATION";
    private static final String EXTRA_CUSTOMER_ID = "com.synera.android.EXTRA_CUSTOMER_ID";
    private static final String TAG = BTreeBaseFragment.class.getSimpleName();

    /**
     * False by default, so onResume does no payment work until a subclass calls
     * setUseBraintree(true).
     */
    private boolean mUseBraintree = false;
    FirebaseCrashlytics crashlytics;
    /**
     * May be null; each use in this class checks for null first, and performReset removes it from
     * the activity's fragment manager before a new token is fetched.
     */
    protected BraintreeFragment mBraintreeFragment;

    /**
     * Null means no token is held yet, which onResume treats as the signal to rebuild state and
     * fetch a new one.
     */
    protected String mAuthorization;
    protected String mCustomerId;
    /**
     * Taken around the token request; their difference is reported as the fetch time, e.g. a start
     * of 1000 and an end of 1450 is sent as "450".
     */
    private long mTokenStartTime;
    private long mTokenEndTime;

    /**
     * Field names of the JSON body that getBodyJson builds for the checkout request.
     */
    private static String NONCE = "nonce";
    private static String DEVICE_DATA = "device_data";
    private static final String CLIENT_TOKEN_KEY = "client_token";


    /**
     * Shown by showProgressDialog and closed by dismissProgressDialog, which the cancel and error
     * callbacks also call.
     */
    ProgressDialog btProgressDialog;
    /**
     * Holds the "retrying" toast so the next token response can cancel it.
     */
    Toast mToast;

    /**
     * Called once a token is in mAuthorization, whether reused or newly fetched, and always just
     * before listeners are added.
     */
    protected abstract void onAuthorizationFetched();

    /**
     * Called by performReset after the old BraintreeFragment is removed and before the new token
     * request, so subclasses can clear their own payment state.
     */
    protected abstract void reset();

    /**
     * Called when the user picks OK on the token error dialog.
     */
    protected abstract void fragmentDismiss();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, this.getClass().getSimpleName());
        crashlytics = FirebaseCrashlytics.getInstance();
        // Null on first creation; restoring the token here lets onResume skip the network fetch
        // after recreation.
        if (savedInstanceState != null) {
            mAuthorization = savedInstanceState.getString(EXTRA_AUTHORIZATION);
            mCustomerId = savedInstanceState.getString(EXTRA_CUSTOMER_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_AUTHORIZATION, mAuthorization);
        outState.putString(EXTRA_CUSTOMER_ID, mCustomerId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered so callbacks stop reaching this fragment after it is destroyed.
        if (mBraintreeFragment != null) {
            mBraintreeFragment.removeListener(this);
        }
    }

    /**
     * Registers this fragment, which implements the cancel, error and nonce listener interfaces,
     * on the held BraintreeFragment.
     */
    private void addListeners() {
        if (mBraintreeFragment != null) {
            mBraintreeFragment.addListener(this);
        }
    }

    protected boolean getUseBraintree() {
        return mUseBraintree;
    }

    protected void setUseBraintree(boolean useBraintree) {
        mUseBraintree = useBraintree;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing below runs while Braintree is off, so no token request is made.
        if (!getUseBraintree()) return;

        com.paypal.android.sdk.onetouch.core.PayPalOneTouchCore.useHardcodedConfig(getActivity(), false);
        handleAuthorizationState();
    }


    /**
     * With no authorization, the whole state is rebuilt and a new token is fetched. Otherwise the
     * subclass is told straight away and the listeners are registered again.
     */
    private void handleAuthorizationState() {
        if (mAuthorization == null) {
            performReset();
        } else {
            onAuthorizationFetched();
            addListeners();
        }
    }

    private void performReset() {
        // Needs getActivity and its fragment manager, so when detached nothing is reset or
        // fetched.
        if (isAdded()) {
            // Cleared so that fetchAuthorization below takes the network branch rather than
            // reusing a token.
            mAuthorization = null;
            if (mBraintreeFragment != null) {
                // The reference is dropped right after the removal is committed, so addListeners
                // cannot reach the removed fragment.
                getActivity().getSupportFragmentManager().beginTransaction().remove(mBraintreeFragment).commit();
                mBraintreeFragment = null;
            }
            reset();
            fetchAuthorization();
        }
    }


    /**
     * Reuses a held token without a request; otherwise fetches one, with the result arriving later
     * in onClientTokenFetched.
     */
    protected void fetchAuthorization() {
        if (mAuthorization != null) {
            onAuthorizationFetched();
            addListeners();
        } else {
            fetchClientToken();
        }
    }

    @Override
    public void fetchClientToken() {
        // Skipped when detached because getString, getContext and getActivity need an attached
        // fragment.
        if (isAdded()) {
            SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(getContext());
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Token", getString(R.string.token));
            mHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);
            // For a logged-in user, each auth header is the first element of an array under the
            // "mHeaders" object of the stored login response. If parsing fails, the error is
            // logged and the request still goes out with only the headers added before the
            // failure.
            if (mSharedPreferencesManager.getLoggedIn()) {
                try {
                    JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    mHeaders.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                    mHeaders.put("client", jsonObject.getJSONArray("client").get(0).toString());
                    mHeaders.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + jsonObject.getJSONArray("token-type").get(0).toString());
                    mHeaders.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                } catch (JSONException e) {
                    crashlytics.log(TAG+" \n"+e.toString());
                    e.printStackTrace();
                }
            }


            // Set just before the request, so the reported duration covers the round trip up to
            // when onClientTokenFetched records the end time.
            mTokenStartTime=System.currentTimeMillis();

            Request request = new Request.RequestBuilder("https://api.storefront.example/api/v1//user/orders/braintree_client_token", Request.RequestTypeEnum.GET).setHeaders(mHeaders).build();
            new ClientTokenAsync(this).executeTask(request);
        }
    }

    @Override
    public void onClientTokenFetched(Response response) {
        // When the fragment is no longer attached, the response is ignored and no analytics event
        // is sent.
        if (isAdded()) {
            if(mToast != null) {
                mToast.cancel();
            }
           mTokenEndTime=System.currentTimeMillis();

            // Stays "Failure" unless a token is parsed and is non-null.
            String status="Failure";

            // Success needs HTTP 200 and a non-blank body that parses as JSON with a
            // "client_token" string. A JSONException is only logged, so no dialog appears and the
            // status stays Failure.
            if (response.getResponseCode() == 200 && !StringUtils.isBlank(response.getBody())) {


                try {
                    mAuthorization = new JSONObject(response.getBody()).getString(CLIENT_TOKEN_KEY);

                    Logger.d(TAG, "onClientTokenFetched");


                        if (mAuthorization != null) {
                            onAuthorizationFetched();
                            addListeners();
                            status="Success";
                        }

                } catch (JSONException e) {
                    Logger.e(TAG,TAG + "Client Token issue \n" + e.toString());
                    crashlytics.log(TAG + "Client Token issue \n" + e.toString());
                }

            } else {
                // Reached for any non-200 code or a blank body; code 0 swaps in the no-internet
                // message.
                String message = getString(R.string.token_not_initialized);

                //If user has no Internet Connection while fetching Braintree Client Token
                if (response.getResponseCode() == 0) {
                    message = getString(R.string.token_not_initialized_no_internet);
                }

                // Something has occurred, show an error.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                fragmentDismiss();
                            }
                        })
                        .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Kept in mToast so the next onClientTokenFetched cancels it. The
                                // dialog cannot be cancelled, so the user must pick OK, which
                                // calls fragmentDismiss, or Retry, which starts a new request with
                                // fresh timing.
                                mToast=Toast.makeText(getContext(), getString(R.string.retrying), Toast.LENGTH_SHORT);
                                mToast.show();
                                fetchClientToken();
                            }
                        })
                        .show();
            }
            // Runs for both branches; mTokenEndTime was set above, so the duration is always
            // filled in.
            tagClientTokenFetched(response,status);
        }
    }

    /**
     * Sends the same map under one event name to both EventManager and FirebaseAnalyticsManager,
     * e.g. a request with no connection is sent as code "0", state "Failure" and "isNull" when no
     * token is held.
     */
    private void tagClientTokenFetched(Response response,String status){
        HashMap<String,Object> eventMap=new HashMap<>();
        eventMap.put(EventManager.getEmailIdKey(),EventManager.getEmailIdValue());
        eventMap.put("Event State",status);
        eventMap.put("Response Code",String.valueOf(response.getResponseCode()));
        eventMap.put("Number Of milliseconds Taken",String.valueOf(mTokenEndTime-mTokenStartTime));
        eventMap.put("Authorization",mAuthorization != null?"notNull":"isNull");
        EventManager.setClevertapEvents("Braintree Token Fetch",eventMap);
        FirebaseAnalyticsManager.tagFirebaseAnalyticsEventNew("Braintree Token Fetch",eventMap);

    }

    @Override
    public void createTransaction(String order_id,String payment_method_nonce,String device_data) {
        if (isAdded()) {
            // appendPath adds the order id as an encoded path segment, so order "A12" gives
            // ".../orders/A12/braintree_checkout".
            String mUrl = Uri.parse("https://api.storefront.example/api/v1/user/orders/").buildUpon()
                    .appendPath(order_id)
                    .appendPath("braintree_checkout")
                    .build().toString();
            // The same header set as fetchClientToken, with the same handling of login-response
            // parse errors.
            SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(getContext());
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Token", getString(R.string.token));
            mHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);
            if (mSharedPreferencesManager.getLoggedIn()) {
                try {
                    JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    mHeaders.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                    mHeaders.put("client", jsonObject.getJSONArray("client").get(0).toString());
                    mHeaders.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + jsonObject.getJSONArray("token-type").get(0).toString());
                    mHeaders.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    crashlytics.log(TAG+" \n"+e.toString());
                }
            }
            // The body holds the nonce and device data; the server's answer comes back through
            // CreateTransactionAsync to this fragment as its listener.
            Request request = new Request.RequestBuilder(mUrl, Request.RequestTypeEnum.POST).setHeaders(mHeaders).setBodyJson(getBodyJson(payment_method_nonce,device_data)).build();
            new CreateTransactionAsync(this).executeTask(request);
        }
    }

    /**
     * Builds {"nonce": ..., "device_data": ...}; if a put throws, the error is logged and null is
     * returned instead.
     */
    private JSONObject getBodyJson(String payment_method_nonce,String device_data) {
        JSONObject json = new JSONObject();
        try {
            json.put(NONCE, payment_method_nonce);
            json.put(DEVICE_DATA,device_data);
        } catch (JSONException e) {
            e.printStackTrace();
            json=null;
            crashlytics.log("Json Error Request Body\n"+e.toString());
        }

        return json;
    }



    /**
     * Entry point for subclasses; it only forwards to createTransaction, which does nothing while
     * detached.
     */
    protected void makeTransaction(String order_id,String payment_method_nonce,String device_data) {
        createTransaction(order_id,payment_method_nonce,device_data);
    }

    /**
     * Formats the card's bin details as a multi-line string with one indented line per field in a
     * fixed order; static, so it can be used without an instance.
     */
    public static String getDisplayString(BinData binData) {
        StringBuilder builder = new StringBuilder();
        builder.append("Bin Data: ");
        builder.append("\n         - Prepaid: ").append(binData.getPrepaid());
        builder.append("\n         - Healthcare: ").append(binData.getHealthcare());
        builder.append("\n         - Debit: ").append(binData.getDebit());
        builder.append("\n         - Durbin Regulated: ").append(binData.getDurbinRegulated());
        builder.append("\n         - Commercial: ").append(binData.getCommercial());
        builder.append("\n         - Payroll: ").append(binData.getPayroll());
        builder.append("\n         - Issuing Bank: ").append(binData.getIssuingBank());
        builder.append("\n         - Country of Issuance: ").append(binData.getCountryOfIssuance());
        builder.append("\n         - Product Id: ").append(binData.getProductId());
        return builder.toString();
    }

    @SuppressWarnings("SameParameterValue")
    protected void showDialog(String message) {
        // A plain message dialog whose OK button only dismisses it.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }





    @SuppressWarnings("SameParameterValue")
    protected void showProgressDialog(String title, String message, boolean indeterminate) {
        // Made non-cancelable so the back key cannot close it; it stays up until
        // dismissProgressDialog or a cancel or error callback.
        btProgressDialog = ProgressDialog.show(getActivity(), title, message, indeterminate);
        btProgressDialog.setCancelable(false);
    }

    protected void dismissProgressDialog() {
        // Does nothing when no progress dialog was ever shown.
        if(btProgressDialog!=null)
        btProgressDialog.dismiss();
    }

    protected Snackbar showSnackbar(String message, final Activity activity) {
        // Indefinite, so it stays until the Dismiss action is tapped; it is returned without being
        // shown, so the caller must call show().
        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.getView().setBackgroundColor(activity.getResources().getColor(R.color.light_white));
        snackbar.getView().setPadding(0, 10, 0, 10);
        return snackbar;
    }

    @CallSuper
    @Override
    public void onCancel(int requestCode) {
        // Overrides must call super so the progress dialog is closed on cancel.
        dismissProgressDialog();
        Logger.d(TAG, "Cancel received: " + requestCode);
    }

    @CallSuper
    @Override
    public void onError(Exception error) {
        // Overrides must call super so the progress dialog is closed and the error is logged to
        // Crashlytics.
        dismissProgressDialog();
        Logger.d(TAG, "Error received \n" + error.toString());
        crashlytics.log(TAG+" \n"+error.toString());
    }

    @CallSuper
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Only logs here; subclasses override this to pass the nonce on, for example to
        // makeTransaction.
        Logger.d(TAG, "Payment Method Nonce received: " + paymentMethodNonce.getNonce());
    }


}
