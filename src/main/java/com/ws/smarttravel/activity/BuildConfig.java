package com.ws.smarttravel.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
