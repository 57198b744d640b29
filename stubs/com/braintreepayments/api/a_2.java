// Stand-in for the Braintree payments fragment (a billing service, not rebuilt here). It is made
// for an authorization and added to the activity. It takes no payment by itself: only a test's own
// call to postNonce, postError or postCancel hands a result to its listeners.
package com.braintreepayments.api;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.o.b_2;
import com.braintreepayments.api.o.c_2;
import com.braintreepayments.api.o.l;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 extends Fragment {

    private static final String EXTRA_AUTHORIZATION = "authorization";
    private static final String TAG = "BraintreeFragment";

    private final Set<Object> mListeners = new LinkedHashSet<>();

    /** The fragment that a recreated activity restored is reused, so only one is ever added. */
    public static a_2 newInstance(FragmentActivity activity, String authorization) {
        a_2 fragment = (a_2) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment != null) return fragment;
        fragment = new a_2();
        Bundle args = new Bundle();
        args.putString(EXTRA_AUTHORIZATION, authorization);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commit();
        return fragment;
    }

    public String getAuthorization() {
        return requireArguments().getString(EXTRA_AUTHORIZATION);
    }

    /** Adds a listener; adding it again changes nothing. */
    public void j(Object listener) {
        mListeners.add(listener);
    }

    public void C(Object listener) {
        mListeners.remove(listener);
    }

    public void postNonce(PaymentMethodNonce nonce) {
        for (Object listener : new ArrayList<>(mListeners)) if (listener instanceof l) ((l) listener).onPaymentMethodNonceCreated(nonce);
    }

    public void postError(Exception error) {
        for (Object listener : new ArrayList<>(mListeners)) if (listener instanceof c_2) ((c_2) listener).onError(error);
    }

    public void postCancel(int requestCode) {
        for (Object listener : new ArrayList<>(mListeners)) if (listener instanceof b_2) ((b_2) listener).onCancel(requestCode);
    }
}
