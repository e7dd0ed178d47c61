/*
 * Holds auth module constants and picks which of two login page URLs to load, based on the
 * application-wide isAgentAuth flag.
 */
package ixlavik.dayun.app.androidn.module.auth.constant;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;

public class AuthConfig {
    public static final String TAG = "AuthConfig";
    public static final String AUTH_URL_USER = "https://rnr-plus.cu-sc.com:18086/login/User?tenantNo=186";
    public static final String AUTH_URL_AGENT = "https://rnr-plus.cu-sc.com:18086/login/Home?tenantNo=186";

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String APP_PASSWORD = "YOUR_APP_PASSWORD";


    /**
     * Reads the flag on every call, so it returns the agent URL whenever isAgentAuth is true at
     * call time and the user URL otherwise.
     */
    public static String getAuthUrl() {
        if (SirunAppAplication.isAgentAuth) {
            return AUTH_URL_AGENT;
        } else {
            return AUTH_URL_USER;
        }
    }
}
