/*
 * Wraps one private SharedPreferences file that holds the login flag, the login user and password,
 * and the company's token, id, name, address, AMC expiry date and three device entries. Each value
 * has its own getter and setter. String setters all go through put and boolean writes use apply()
 * as well, so a value is in memory at once and reaches disk in the background. Getters return
 * null, or false for the login flag, for a key that was never written or was cleared by
 * logoutUser. Tests write entries here directly, for example blanking a device entry before
 * HomeActivity is built.
 */
package tallano.solution.epronitor.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import tallano.solution.epronitor.LoginActivity;

/**
 * The signed-in session, kept in SharedPreferences.
 */
public class SharedPreference {

    /**
     * The file name all values live under; values stored under another name would not be read.
     */
    private static final String PREF_NAME = "epronitor";
    private static final String IS_LOGIN = "IsLogin";
    private static final String LOGIN_USER = "LOGIN_USER";
    private static final String PASSWORD = "PASSWORD";
    private static final String COMPANY_TOKEN = "COMPANY_TOKEN";
    private static final String COMPANY_ID = "COMPANY_ID";
    private static final String COMPANY_NAME = "COMPANY_NAME";
    private static final String COMPANY_ADDRESS = "COMPANY_ADDRESS";
    private static final String COMPANY_AMC_EXPIRY_DATE = "COMPANY_AMC_EXPIRY_DATE";
    private static final String COMPANY_DEVICE_PRODUCT = "COMPANY_DEVICE_PRODUCT";
    private static final String COMPANY_DEVICE_ENERGY = "COMPANY_DEVICE_ENERGY";
    private static final String COMPANY_DEVICE_WATER = "COMPANY_DEVICE_WATER";

    /**
     * Kept only so logoutUser can start the login screen; it may be an activity or the
     * application.
     */
    private final Context context;
    private final SharedPreferences pref;

    public SharedPreference(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Shared by every string setter. apply() writes asynchronously, but a getter called right
     * after still sees the new value in memory.
     */
    private void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public boolean getIsLogin() {
        // Defaults to false, so a key never written counts as signed out.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void setIslogin(boolean isLogin) {
        pref.edit().putBoolean(IS_LOGIN, isLogin).apply();
    }

    public String getLOGIN_USER() {
        // Like every string getter here, it returns null when the key is absent, so callers must
        // handle null.
        return pref.getString(LOGIN_USER, null);
    }

    public void setLOGIN_USER(String value) {
        put(LOGIN_USER, value);
    }

    public String getPASSWORD() {
        return pref.getString(PASSWORD, null);
    }

    public void setPASSWORD(String value) {
        put(PASSWORD, value);
    }

    public String getCOMPANY_TOKEN() {
        return pref.getString(COMPANY_TOKEN, null);
    }

    public void setCOMPANY_TOKEN(String value) {
        put(COMPANY_TOKEN, value);
    }

    public String getCOMPANY_ID() {
        return pref.getString(COMPANY_ID, null);
    }

    public void setCOMPANY_ID(String value) {
        put(COMPANY_ID, value);
    }

    public String getCOMPANY_NAME() {
        return pref.getString(COMPANY_NAME, null);
    }

    public void setCOMPANY_NAME(String value) {
        put(COMPANY_NAME, value);
    }

    public String getCOMPANY_ADDRESS() {
        return pref.getString(COMPANY_ADDRESS, null);
    }

    public void setCOMPANY_ADDRESS(String value) {
        put(COMPANY_ADDRESS, value);
    }

    public String getCOMPANY_AMC_EXPIRY_DATE() {
        return pref.getString(COMPANY_AMC_EXPIRY_DATE, null);
    }

    public void setCOMPANY_AMC_EXPIRY_DATE(String value) {
        put(COMPANY_AMC_EXPIRY_DATE, value);
    }

    public String getCOMPANY_DEVICE_PRODUCT() {
        return pref.getString(COMPANY_DEVICE_PRODUCT, null);
    }

    public void setCOMPANY_DEVICE_PRODUCT(String value) {
        put(COMPANY_DEVICE_PRODUCT, value);
    }

    public String getCOMPANY_DEVICE_ENERGY() {
        return pref.getString(COMPANY_DEVICE_ENERGY, null);
    }

    public void setCOMPANY_DEVICE_ENERGY(String value) {
        put(COMPANY_DEVICE_ENERGY, value);
    }

    public String getCOMPANY_DEVICE_WATER() {
        return pref.getString(COMPANY_DEVICE_WATER, null);
    }

    public void setCOMPANY_DEVICE_WATER(String value) {
        put(COMPANY_DEVICE_WATER, value);
    }

    /**
     * Clears every stored value and opens the login screen with the earlier screens gone.
     */
    public void logoutUser() {
        // clear() removes every key in this file, IsLogin included, so getIsLogin() returns false
        // afterwards.
        pref.edit().clear().apply();
        Intent i = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only works together with NEW_TASK. The pair drops the existing
        // back stack, so Back from the login screen cannot reach a signed-in screen. NEW_TASK also
        // lets a non-activity context start it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }
}
