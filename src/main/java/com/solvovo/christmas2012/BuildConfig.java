package com.solvovo.christmas2012;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
