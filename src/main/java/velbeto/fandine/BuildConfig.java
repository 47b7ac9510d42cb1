package velbeto.fandine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "velbeto.fandine.employee.china";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "china";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.19.6";
  public static final boolean ChinaVersion = true;
  public static final boolean NAVersion = false;
  public static final int COUNTRY_CODE = Integer.parseInt("+86");
  public static final String BASE_URL = "api.example";
  public static final String CURRENCY = "¥";
  public static final String CURRENCY_CODE = "CNY";
}
