package cn.com.quarelor.spbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.com.quarelor.ntrsj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shangh";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0";
}
