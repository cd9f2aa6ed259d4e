package com.evravan.hstouchhs4;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.evravan.hstouchhs4";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 196;
    public final static String VERSION_NAME = "4.0.1";
}
