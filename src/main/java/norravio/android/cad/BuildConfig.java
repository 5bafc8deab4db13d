package norravio.android.cad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "norravio.android.cad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DomesticAppStore";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.2.9";
}
