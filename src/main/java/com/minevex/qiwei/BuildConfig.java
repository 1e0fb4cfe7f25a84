package com.minevex.qiwei;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minevex.qiwei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qivNormal";
  public static final int VERSION_CODE = 97;
  public static final String VERSION_NAME = "2.5.2.3";
}
