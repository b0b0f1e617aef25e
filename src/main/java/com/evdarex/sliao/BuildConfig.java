package com.evdarex.sliao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.qingheapp.live";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "qh1.1";
  public static final int VERSION_CODE = 202508111;
}
