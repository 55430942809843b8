package com.midero.homeschool;

/**
 * The build values the code reads (Gradle would generate this class).
 */
public final class BuildConfig {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
