package com.quasavio.ee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.quasavio.ee";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "production";

  public static final int VERSION_CODE = 24110101;

  public static final String VERSION_NAME = "3.43.1";

  public static final String CAR_SHARING_API_URL = System.getProperty("CAR_SHARING_API_URL", "https://api.carsharing.example");

  public static final String REST_API_URL = System.getProperty("REST_API_URL", "https://api.taxi.example");

  public static final Integer REST_API_PORT = null;

  public static final String SOCKET_API_URL = System.getProperty("SOCKET_API_URL", "https://ws.taxi.example");

  public static final Integer SOCKET_API_PORT = null;

  public static final String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";

  public static final String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";

  public static final String STREAM_API_KEY = "YOUR_STREAM_API_KEY";

  public static final String STREAM_FIR_PROVIDER = "ForusClientRelease";

  public static final String HCAPTCHA_SITE_KEY = "YOUR_HCAPTCHA_SITE_KEY";

  public static final String API_VERSION = "1.2.0";

  public static final boolean WHITE_LABEL = false;

  public static final long TIMESTAMP = 1730465938238L;
}
