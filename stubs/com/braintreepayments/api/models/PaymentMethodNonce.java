// Stand-in for Braintree's payment method nonce (values only).
package com.braintreepayments.api.models;

public class PaymentMethodNonce {

    private final String mNonce;

    public PaymentMethodNonce(String nonce) {
        mNonce = nonce;
    }

    public String d() {
        return mNonce;
    }
}
