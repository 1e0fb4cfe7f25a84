package com.minevex.qiwei;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name prefixed with the application id, com.minevex.qiwei.
         */
        public static final String MIPUSH_RECEIVE = "com.minevex.qiwei.permission.MIPUSH_RECEIVE";
    }
}
