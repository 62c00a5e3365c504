package com.torletor.analyzer.facebookanalyzer.apputils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private SharedPreferences file. Every setter commits synchronously.
 */
public class StorePref
{

    private static String SHAREPREFERENCE = "FacebookAnalyzerAppPreference";
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    /**
     * These strings are the stored keys. Renaming one makes values already saved under the old key
     * unreachable.
     */
    String UserID = "UserID";
    String UserName = "UserName";
    String UserEmail = "UserEmail";
    String RateApp = "Rate_app";
    String ShareApp = "Share_app";

    /**
     * Constructor
     */
    public StorePref(Context mContext)
    {
        this.mContext = mContext;
        mSharedPreferences = mContext.getSharedPreferences(SHAREPREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Open the shared preferences editor
     */
    private void openEditor()
    {
        // A fresh editor is taken for every write, so mEditor only ever holds the latest one.
        mEditor = mSharedPreferences.edit();
    }

    /**
     * This function is used to clear all stored preferences
     */
    public void clearStorePref() {
        openEditor();
        mEditor.clear();
        // Also resets the rate and share flags, which locks the adapter's prompt rows again.
        mEditor.commit();
    }




    /**
     * The function is used to return the User ID saved in Shared Preferences
     */
    public String getUserID() {
        // Returns an empty string when no ID has been saved.
        return mSharedPreferences.getString(UserID, "");
    }

    /**
     * The function is used to save the User ID
     *
     * @param userID holds the string value of the user ID
     */
    public void setUserID(String userID)
    {
        openEditor();
        // commit writes before returning. Its boolean result is ignored.
        mEditor.putString(UserID, userID).commit();
    }


    /**
     * The function is used to return the User Name saved in Shared Preferences
     */
    public String getUserName() {
        return mSharedPreferences.getString(UserName, "");
    }

    /**
     * The function is used to save the User Name
     *
     * @param userName holds the string value of the user name
     */
    public void setUserName(String userName) {
        openEditor();
        mEditor.putString(UserName, userName).commit();
    }


    /**
     * The function is used to return the User Email saved in Shared Preferences
     */
    public String getUserEmail() {
        return mSharedPreferences.getString(UserEmail, "");
    }

    /**
     * The function is used to save the User Email
     *
     * @param userEmail holds the string value of the user email
     */
    public void setUserEmail(String userEmail) {
        openEditor();
        mEditor.putString(UserEmail, userEmail).commit();
    }


    /**
     * The function is used to get the Rate App status of user click on rate app
     */
    public boolean isRateApp() {
        // Stays false until setRateApp(true). While false, rows 0-4 of the likes list stay locked.
        return mSharedPreferences.getBoolean(RateApp, false);
    }

    /**
     * The function is used to save the user status for rate app
     * @param rateApp holds the user rate status
     */
    public void setRateApp(boolean rateApp) {
        openEditor();
        mEditor.putBoolean(RateApp, rateApp).commit();
    }

    /**
     * The function is used to get the Share App status of user click on share app
     */
    public boolean isShareApp() {
        // Stays false until setShareApp(true). While false, rows 5-9 of the likes list stay
        // locked.
        return mSharedPreferences.getBoolean(ShareApp, false);
    }

    /**
     * The function is used to save the user status for share app
     * @param shareApp holds the user share status
     */
    public void setShareApp(boolean shareApp) {
        openEditor();
        mEditor.putBoolean(ShareApp, shareApp).commit();
    }


}
