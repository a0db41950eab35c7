/*
 * Exposes the app's custom message permission name as a string constant.
 */
package com.zalmebex.schoolcar;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zalmebex.schoolcar.permission.JPUSH_MESSAGE";
    }
}
