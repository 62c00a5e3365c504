/*
 * Creates one StorePref from the application context when the process starts and shares it through
 * a static field that other screens read.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.app.Application;

import com.torletor.analyzer.facebookanalyzer.apputils.StorePref;

public class Global extends Application {

    public static StorePref mStorePref;

    @Override
    public void onCreate() {
        super.onCreate();

        mStorePref = new StorePref(getApplicationContext());
    }
}
