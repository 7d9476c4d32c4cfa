/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package com.rennetix.supercon;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.rennetix.supercon.permission.MAPS_RECEIVE";
    }
}
