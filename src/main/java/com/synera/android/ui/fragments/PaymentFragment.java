/*
 * Fills BTreeBaseFragment's hooks for one order. A BraintreeFragment is built from the fetched
 * authorization, a nonce starts the transaction with the order id and device data from the
 * arguments, and the response shows a dialog or a snackbar.
 */
package com.synera.android.ui.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.synera.android.R;
import com.synera.android.network.Response;

/**
 * The payment screen for one order: once the client token is fetched, the nonce that Braintree
 * hands back is checked out for the order.
 */
public class PaymentFragment extends BTreeBaseFragment {

    static final String EXTRA_ORDER_ID = "order_id";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUseBraintree(true);
    }

    @Override
    protected void onAuthorizationFetched() {
        // Builds only when the field is null, so an existing BraintreeFragment stays.
        if (mBraintreeFragment == null) {
            try {
                mBraintreeFragment = BraintreeFragment.newInstance(requireActivity(), mAuthorization);
            } catch (InvalidArgumentException e) {
                // newInstance rejects an authorization it cannot use; the error goes to onError.
                onError(e);
            }
        }
    }

    @Override
    protected void reset() {
        dismissProgressDialog();
    }

    @Override
    protected void fragmentDismiss() {
        requireActivity().finish();
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        super.onPaymentMethodNonceCreated(paymentMethodNonce);
        showProgressDialog(null, getString(R.string.processing), true);
        Bundle args = requireArguments();
        // requireArguments throws when the intent had no extras; an extra that was left out reads
        // as null.
        makeTransaction(args.getString(EXTRA_ORDER_ID), paymentMethodNonce.getNonce(), args.getString(EXTRA_DEVICE_DATA));
    }

    @Override
    public void onTransactionCreated(Response response) {
        // The response comes after a network call, when the fragment may be detached and getString
        // or requireActivity would throw.
        if (!isAdded()) return;
        dismissProgressDialog();
        // Only 200 succeeds; code 0 from a failed connection and every other status show the
        // snackbar.
        if (response.getResponseCode() == 200) {
            showDialog(getString(R.string.payment_complete));
        } else {
            showSnackbar(getString(R.string.payment_failed), requireActivity()).show();
        }
    }
}
