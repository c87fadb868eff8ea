package com.mivavio.kmbb;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name, scoped by the package prefix com.mivavio.kmbb.
         */
        public static final String JPUSH_MESSAGE="com.mivavio.kmbb.permission.JPUSH_MESSAGE";
    }
}
