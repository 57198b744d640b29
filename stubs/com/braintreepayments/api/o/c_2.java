// Stand-in for Braintree's error listener.
package com.braintreepayments.api.o;

public interface c_2 {
    void onError(Exception error);
}
