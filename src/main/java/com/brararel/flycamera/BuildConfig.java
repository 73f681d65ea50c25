package com.brararel.flycamera;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
