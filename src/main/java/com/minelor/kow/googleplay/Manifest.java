/*
 * Declares the package's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.minelor.kow.googleplay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.minelor.kow.googleplay.permission.C2D_MESSAGE";
    }
}
