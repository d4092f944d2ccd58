package ca.selviza.turbotax.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean testLogs = false;
  public static final String APPLICATION_ID = "ca.selviza.tto.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 30102;
  public static final String VERSION_NAME = "3.1.2";
  public static final String uname = "testUser";
  public static final String pword = "PASSWORD_PLACEHOLDER";
  public static final boolean NETWORK_TEST_ENABLED = true;
  public static final boolean CHECK_ENABLED = true;
  public static final boolean FORCE_SSL_PROCEED = false;
}
