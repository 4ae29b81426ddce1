package com.weltaria.kbeaconsetpro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the password last used for each beacon, by MAC address.
 */
public class SharePreferenceMgr {

    // Every beacon leaves the factory with this password.
    public static final String DEFAULT_BEACON_PASSWORD = "0000000000000000";
    private static final String PREF_FILE_NAME = "beacon_settings";
    private static final String PASSWORD_KEY_PREFIX = "password_";

    private static SharePreferenceMgr sPrefMgr;
    private final Context mAppContext;
    private final SharedPreferences mPreferences;

    private SharePreferenceMgr(Context appContext) {
        mAppContext = appContext;
        mPreferences = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceMgr shareInstance(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        if (sPrefMgr == null || sPrefMgr.mAppContext != appContext) {
            sPrefMgr = new SharePreferenceMgr(appContext);
        }
        return sPrefMgr;
    }

    /**
     * Never null: a beacon with no stored password gets the factory one.
     */
    public String getSingleBeaconPassword(String macAddress) {
        return mPreferences.getString(PASSWORD_KEY_PREFIX + macAddress, DEFAULT_BEACON_PASSWORD);
    }

    public void setSingleBeaconPassword(String macAddress, String password) {
        mPreferences.edit().putString(PASSWORD_KEY_PREFIX + macAddress, password).apply();
    }
}
