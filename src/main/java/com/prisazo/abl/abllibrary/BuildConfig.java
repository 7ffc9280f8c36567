package com.prisazo.abl.abllibrary;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
