package com.mivavio.kmbb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
