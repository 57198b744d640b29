/*
 * Test helpers placed in Braintree's package, whose protected members Java opens to the whole
 * package; they deliver nonces, errors and cancels and build card nonces.
 */
package com.braintreepayments.api

import com.braintreepayments.api.models.CardNonce
import com.braintreepayments.api.models.PaymentMethodNonce

// Lets the tests hand a result to the screen through Braintree's own delivery, which is protected.
fun BraintreeFragment.postNonce(nonce: PaymentMethodNonce) = postCallback(nonce)

fun BraintreeFragment.postError(error: Exception) = postCallback(error)

fun BraintreeFragment.postCancel(requestCode: Int) = postCancelCallback(requestCode)

/**
 * binData defaults to an empty object; the nonce is inserted unescaped, so it must hold no quote.
 */
fun cardNonce(nonce: String, binData: String = "{}"): CardNonce =
    CardNonce.fromJson("""{"creditCards":[{"nonce":"$nonce","description":"Visa","details":{"lastTwo":"11","lastFour":"1111","cardType":"Visa"},"binData":$binData}]}""")

val BraintreeFragment.authorizationText get() = authorization.toString()
