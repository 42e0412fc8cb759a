package com.sm.smfmaincode;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sm.funnysounds";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FunnySounds";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "1.7.8";
}
