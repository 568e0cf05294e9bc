package com.garvibex.droid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garvibex.droid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "So_360";
  public static final int VERSION_CODE = 2028;
  public static final String VERSION_NAME = "2.2.3";
}
