package brileno.forzadata.com.brileno_patient;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    public static final String LEANCLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";
    public static final String WEBURL = "http://app.example";
    public static final String APPLICATION_ID = "brileno.forzadata.com.brileno_patient";
    public static final String BUILD_TYPE = "release";
    public static final Boolean isDebug = false;
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "";
}
