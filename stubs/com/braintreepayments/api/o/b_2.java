// Stand-in for Braintree's cancel listener.
package com.braintreepayments.api.o;

public interface b_2 {
    void onCancel(int requestCode);
}
