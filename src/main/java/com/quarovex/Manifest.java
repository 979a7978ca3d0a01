/*
 * Holds the app's custom permission name as a string constant.
 */
package com.quarovex;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "yzs.quarovex.permission.JPUSH_MESSAGE";
    }
}
