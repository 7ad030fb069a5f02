package it.obvedor.wynote;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "it.obvedor.wynote";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wynote";
  public static final int VERSION_CODE = 209;
  public static final String VERSION_NAME = "3.0.2.4";
  public static final String BUILD_TIME = "260608.0943";
}
