package com.fendaria.idlebasketballarenatycoon;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fendaria.idlebasketballarenatycoon";
    public static final String APP_SCREEN_ORIENTATION = "portrait";
    public static final Long BUILD_TIME = 1702630231263L;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "googlemax_lb_vl";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "1.1.4";
}
