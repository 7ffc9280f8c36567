package com.prisazo.ablacklist;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
