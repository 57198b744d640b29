// Stand-in for Braintree's payment method nonce listener.
package com.braintreepayments.api.o;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface l {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
