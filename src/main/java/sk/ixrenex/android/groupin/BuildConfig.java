package sk.ixrenex.android.groupin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sk.ixrenex.android.beintouch.harborview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Harborview";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "7.0.9";
}
