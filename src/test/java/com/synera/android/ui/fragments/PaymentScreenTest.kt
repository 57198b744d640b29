/*
 * Launches the payment screen under Robolectric against a local StorefrontServer and checks the
 * token fetch, its headers, the error and retry dialogs, analytics tags, checkout, recreation and
 * teardown. waitFor is needed throughout, because responses arrive from worker threads.
 */
package com.synera.android.ui.fragments

import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.braintreepayments.api.authorizationText
import com.braintreepayments.api.cardNonce
import com.braintreepayments.api.postCancel
import com.braintreepayments.api.postError
import com.braintreepayments.api.postNonce
import com.google.android.material.R as MaterialR
import com.sun.net.httpserver.HttpServer
import com.synera.android.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.*
import storefront.StorefrontServer
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class PaymentScreenTest {

    /**
     * Port 0 lets the system pick a free port; JUnit makes a new instance for each test, so each
     * test gets its own server and empty lists.
     */
    private val server = StorefrontServer(0)
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() {
        // Request.execute swaps its fixed base address for this property, so the app's requests
        // reach this server.
        pointAt("http://127.0.0.1:${server.port}")
    }

    @After
    fun stopStandIn() {
        server.stop()
        // System properties outlive a test in the same JVM, so later tests would otherwise aim at
        // a stopped server.
        System.clearProperty("storefront.url")
    }

    private fun pointAt(url: String) = System.setProperty("storefront.url", url)

    /**
     * Writes the file and keys that SharedPreferencesManager reads; commit is synchronous, so they
     * are in place before launch, and the test expects the four arrays back as login headers.
     */
    private fun logIn() = app.getSharedPreferences("synera", Context.MODE_PRIVATE).edit().putBoolean("logged_in", true)
        .putString("login_response", """{"mHeaders":{"access-token":["at"],"client":["cl"],"token-type":["Bearer"],"uid":["ann@example.com"]}}""").commit()

    private fun started() = launch("42", "device-1").also { waitFor { paymentFragment(it.get()).mAuthorization != null } }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).joinToString("\n") { it.msg }

    @Test
    fun startFetchesTheClientTokenOnResume() {
        val fragment = paymentFragment(started().get())
        assertEquals(1, server.tokenRequests.size)
        assertEquals(fragment.mAuthorization, fragment.mBraintreeFragment.authorizationText)
        // The test expects the fragment to be registered three times as a listener.
        assertEquals(3, fragment.mBraintreeFragment.listeners.count { it === fragment })
    }

    @Test
    fun tokenRequestCarriesAppAndLoginHeaders() {
        logIn()
        started()
        val headers = server.tokenRequests[0]
        // HttpServer's Headers store names with only the first letter upper-case, so each header
        // is looked up in that form, such as Sub-app or Access-token.
        val expected = mapOf("Token" to app.getString(R.string.token), "App_source" to "android", "App_version" to "0.52.2",
            "Sub-app" to "sarees", "Access-token" to "at", "Client" to "cl", "Token-type" to "Bearer", "Uid" to "ann@example.com")
        expected.forEach { (name, value) -> assertEquals(name, value, headers.getFirst(name)) }
        assertTrue(headers.containsKey("Device-ID"))
    }

    @Test
    fun errorStatusShowsTheGenericDialogAndOkClosesTheScreen() {
        // The extra segment prefixes every request path, so none of the server's patterns match
        // and it answers 404.
        pointAt("http://127.0.0.1:${server.port}/missing")
        val activity = launch("42").get()
        waitFor { latestDialog() != null }
        assertEquals(app.getString(R.string.token_not_initialized), latestDialog()!!.message)
        latestDialog()!!.click(BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noConnectionShowsTheNoInternetDialogAndRetryFetchesAgain() {
        // Binding port 0 and closing at once gives a port with nobody listening, so the connection
        // fails, Request returns code 0 and the no-internet message shows.
        pointAt("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        val fragment = paymentFragment(launch("42").get())
        waitFor { latestDialog() != null }
        assertEquals(app.getString(R.string.token_not_initialized_no_internet), latestDialog()!!.message)
        // Repointed before the retry, so the second attempt reaches the server; the first never
        // did, hence one request.
        pointAtStandIn()
        latestDialog()!!.click(BUTTON_NEGATIVE)
        assertEquals(app.getString(R.string.retrying), ShadowToast.getTextOfLatestToast())
        waitFor { fragment.mAuthorization != null }
        assertEquals(1, server.tokenRequests.size)
    }

    @Test
    fun answerWithoutClientTokenShowsNoDialogAndTagsFailure() {
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        // Answers 200 with the two bytes {} and no client_token field.
        empty.createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { out -> out.write("{}".toByteArray()) } }
        pointAt("http://127.0.0.1:${empty.address.port}")
        val fragment = paymentFragment(launch("42").get())
        // With no dialog to wait for, the failure tag is the signal; HashMap's toString prints
        // each entry as key=value.
        waitFor { logs("CleverTap").contains("Event State=Failure") }
        empty.stop(0)
        assertNull(fragment.mAuthorization)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun everyFetchIsTaggedToCleverTapAndFirebase() {
        logIn()
        started()
        // Values that vary, such as the elapsed time, are checked only by key.
        listOf("Braintree Token Fetch ", "Email=ann@example.com", "Event State=Success", "Response Code=200", "Authorization=notNull",
            "Number Of milliseconds Taken=").forEach { assertTrue(it, logs("CleverTap").contains(it)) }
        assertTrue(logs("FirebaseAnalytics").startsWith("Braintree_Token_Fetch "))
    }

    @Test
    fun nonceChecksOutTheOrderAndShowsTheResult() {
        val fragment = paymentFragment(started().get())
        fragment.mBraintreeFragment.postNonce(cardNonce("nonce-1"))
        assertTrue(fragment.btProgressDialog.isShowing)
        assertTrue(logs("BTreeBaseFragment").contains("Payment Method Nonce received: nonce-1"))
        waitFor { latestDialog()?.message == app.getString(R.string.payment_complete) }
        assertFalse(fragment.btProgressDialog.isShowing)
        val checkout = server.checkouts.single()
        assertEquals("42", checkout.orderId)
        // The order id travels in the path; the body holds only the nonce and the device data.
        assertEquals("""{"nonce":"nonce-1","device_data":"device-1"}""", JSONObject(checkout.body).toString())
        assertEquals("sarees", checkout.headers.getFirst("Sub-App"))
    }

    @Test
    fun recreationKeepsTheAuthorizationWithoutANewFetch() {
        val controller = started()
        val before = paymentFragment(controller.get()).apply { mCustomerId = "customer-1" }
        val after = paymentFragment(controller.recreate().get())
        assertEquals(before.mAuthorization, after.mAuthorization)
        assertEquals("customer-1", after.mCustomerId)
        after.mBraintreeFragment.postError(Exception("after recreation"))
        assertTrue(logs("FirebaseCrashlytics").contains("after recreation"))
        // One fetch in all: the restored authorization is reused rather than fetched again.
        assertEquals(1, server.tokenRequests.size)
    }

    @Test
    fun cancelAndErrorCloseTheProgressDialogAndErrorsAreLogged() {
        val fragment = paymentFragment(started().get())
        fragment.showProgressDialog(null, "Wait", true)
        // A cancel closes the progress dialog, and the error below does too and logs its message
        // to Crashlytics.
        fragment.mBraintreeFragment.postCancel(1)
        assertFalse(fragment.btProgressDialog.isShowing)
        fragment.showProgressDialog(null, "Wait", true)
        fragment.mBraintreeFragment.postError(Exception("declined"))
        assertFalse(fragment.btProgressDialog.isShowing)
        assertTrue(logs("FirebaseCrashlytics").contains("declined"))
    }

    @Test
    fun destroyRemovesTheListenersAndResetRemovesTheOldBraintreeFragment() {
        val controller = started()
        val fragment = paymentFragment(controller.get())
        val old = fragment.mBraintreeFragment
        // Clearing the authorization makes the next resume fetch again.
        fragment.mAuthorization = null
        controller.pause().resume()
        waitFor { fragment.mAuthorization != null }
        // The old BraintreeFragment is expected to be removed and a new one built for the new
        // token.
        assertFalse(old.isAdded)
        assertNotSame(old, fragment.mBraintreeFragment)
        val braintree = fragment.mBraintreeFragment
        controller.pause().stop().destroy()
        // A nonce sent after destroy must not reach the fragment, which shows that the listeners
        // were removed.
        braintree.postNonce(cardNonce("late"))
        assertFalse(logs("BTreeBaseFragment").contains("late"))
    }

    @Test
    fun failedCheckoutShowsTheSnackbarAndBinDataIsDisplayed() {
        val activity = started().get()
        // With the server stopped, the checkout cannot connect, comes back with code 0 and takes
        // the failure branch of onTransactionCreated.
        server.stop()
        paymentFragment(activity).mBraintreeFragment.postNonce(cardNonce("nonce-1"))
        waitFor { snackbarText(activity) != null }
        assertEquals(app.getString(R.string.payment_failed), snackbarText(activity))
        val snackbar = activity.findViewById<View>(MaterialR.id.snackbar_text)!!.parent.parent as View
        assertEquals(app.getColor(R.color.light_white), (snackbar.background as ColorDrawable).color)
        assertEquals("Dismiss", activity.findViewById<TextView>(MaterialR.id.snackbar_action)!!.text)
        // Bin data with three fields; the test expects a Debit line, with the last two lines in
        // this order and indentation.
        val shown = BTreeBaseFragment.getDisplayString(cardNonce("n", """{"debit":"Yes","countryOfIssuance":"IN","productId":"P1"}""").binData)
        assertTrue(shown, shown.contains("- Debit: Yes") && shown.endsWith("Country of Issuance: IN\n         - Product Id: P1"))
    }
}
