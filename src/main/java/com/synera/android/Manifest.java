/*
 * Exposes the application's own permission name as a compile-time string constant.
 */
package com.synera.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.synera.android.sarees.permission.C2D_MESSAGE";
    }
}
