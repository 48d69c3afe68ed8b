package com.ixvebex.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvebex.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YingYongBao";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
