/*
 * Shows a PaymentFragment as the whole content view, with the launching intent's extras, which may
 * be null, as its arguments.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.synera.android.ui.fragments.PaymentFragment;

/**
 * The launcher: shows the payment screen, handing it the intent's extras (order_id and, when
 * collected, device_data).
 */
public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would leave two.
        if (savedInstanceState == null) {
            Fragment fragment = new PaymentFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
