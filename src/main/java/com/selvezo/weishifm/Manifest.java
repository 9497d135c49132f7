/*
 * Declares four permission name strings, each prefixed with the app package, as constants inside a
 * nested permission class so code can refer to them by field name.
 */
package com.selvezo.weishifm;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="com.selvezo.weishifm.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.selvezo.weishifm.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String JPUSH_MESSAGE="com.selvezo.weishifm.permission.JPUSH_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.selvezo.weishifm.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
