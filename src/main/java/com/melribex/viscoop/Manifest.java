/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.melribex.viscoop;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.melribex.viscoop.permission.C2D_MESSAGE";

    }
}
