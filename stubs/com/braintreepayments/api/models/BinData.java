// Stand-in for Braintree's card BIN data (values only).
package com.braintreepayments.api.models;

public class BinData {

    private final String[] mValues;

    /** The values of c() to k() in that order. */
    public BinData(String... values) {
        mValues = values;
    }

    public String c() { return mValues[0]; }

    public String d() { return mValues[1]; }

    public String e() { return mValues[2]; }

    public String f() { return mValues[3]; }

    public String g() { return mValues[4]; }

    public String h() { return mValues[5]; }

    public String i() { return mValues[6]; }

    public String j() { return mValues[7]; }

    public String k() { return mValues[8]; }
}
