/*
 * Delivers a transaction request's response on the main thread to the listener's
 * onTransactionCreated; createTransaction is never called here.
 */
package com.synera.android.async;

import com.synera.android.network.Response;

public class CreateTransactionAsync extends HttpTask {

    public interface CreateTransactionListener {
        void createTransaction(String orderId, String paymentMethodNonce, String deviceData);

        void onTransactionCreated(Response response);
    }

    private final CreateTransactionListener mListener;

    public CreateTransactionAsync(CreateTransactionListener listener) {
        mListener = listener;
    }

    @Override
    void onResponse(Response response) {
        // This can arrive after the listener's screen is gone, which is why PaymentFragment checks
        // isAdded.
        mListener.onTransactionCreated(response);
    }
}
