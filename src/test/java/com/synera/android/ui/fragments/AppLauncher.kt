/*
 * Robolectric helpers for this package's tests, and a test that acts as the app's start: it
 * launches the payment screen for one order, waits for the token or an error dialog and prints
 * what shows.
 */
package com.synera.android.ui.fragments

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.synera.android.ui.activities.PaymentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part of the app's start (README): launches PaymentActivity under Robolectric for the
 * order in -Dorder.id, waits for the token fetch and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        // Without -Dorder.id this is null and the screen gets a null order id.
        val activity = launch(System.getProperty("order.id")).get()
        val fragment = paymentFragment(activity)
        // Either outcome ends the wait; if neither comes within ten seconds, the run fails.
        waitFor { fragment.mAuthorization != null || ShadowDialog.getLatestDialog() != null }
        fragment.mBraintreeFragment?.let { println("screen: Braintree is ready with client token ${fragment.mAuthorization}") }
        latestDialog()?.let { println("screen: dialog \"${it.message}\" [${it.getButton(BUTTON_NEGATIVE).text}] [${it.getButton(BUTTON_POSITIVE).text}]") }
    }
}

/**
 * setup() takes the activity through create, start and resume before returning the controller.
 */
fun launch(orderId: String?, deviceData: String? = null) = Robolectric.buildActivity(PaymentActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), PaymentActivity::class.java)
        .putExtra(PaymentFragment.EXTRA_ORDER_ID, orderId).putExtra(BTreeBaseFragment.EXTRA_DEVICE_DATA, deviceData)).setup()

/**
 * single() throws unless exactly one PaymentFragment is attached, which PaymentActivity ensures by
 * adding it only on first creation.
 */
fun paymentFragment(activity: FragmentActivity) = activity.supportFragmentManager.fragments.filterIsInstance<PaymentFragment>().single()

/** Runs the main looper until the condition holds, while the requests run on their own threads. */
fun waitFor(condition: () -> Boolean) {
    // Ten-second deadline; the condition is tested before any sleep, so a condition that already
    // holds returns at once.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        // Runs what HttpTask posted to the main looper, so responses reach the fragment.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Gives null when no dialog was shown or the latest one is not an AlertDialog.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as? AlertDialog

val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.click(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun snackbarText(activity: Activity) =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
