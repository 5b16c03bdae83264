package com.weldevel.mmo.blr3.zhtw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.weldevel.mmo.blr3.zhtw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 228;
  public static final String VERSION_NAME = "1.2";
}
