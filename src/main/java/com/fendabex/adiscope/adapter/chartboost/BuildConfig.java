package com.fendabex.adiscope.adapter.chartboost;

public final class BuildConfig {
    public static final String VERSION_NAME = "9.8.3.1";
}
