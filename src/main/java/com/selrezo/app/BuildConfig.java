package com.selrezo.app;

public final class BuildConfig {
  public static final String SERVER_URL = "https://server.example";

  public static final String BACKEND_DOMAIN = "messenger.example";

  public static final String APPLICATION_ID = "com.selrezo.app";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 4;

  public static final String VERSION_NAME = "1.2.2";
}
