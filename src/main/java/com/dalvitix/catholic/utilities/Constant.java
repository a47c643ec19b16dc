package com.dalvitix.catholic.utilities;

/**
 * App-wide constants: API endpoint, error marker, page size, timing and request codes.
 */
public class Constant {
    public static final String url = "http://api.example/api/main/index";
    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    public static final int PAGINATION_NUMBER = 30;
    /**
     * Milliseconds.
     */
    public static final int SPLASH_TIME_OUT = 3000;//3sec~

    public static final int REQUEST_PERMISSIONS = 100;
    public static final int REQUEST_LOCATION = 200;
}
