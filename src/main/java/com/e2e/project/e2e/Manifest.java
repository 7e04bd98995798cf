/*
 * Holds the name string of the app's custom BEEM_SERVICE permission.
 */
package com.e2e.project.e2e;

public final class Manifest {
    public static final class permission {
        public final static String BEEM_SERVICE="com.e2e.project.e2e.BEEM_SERVICE";
    }
}
