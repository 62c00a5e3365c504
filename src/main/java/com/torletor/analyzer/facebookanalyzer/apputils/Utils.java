package com.torletor.analyzer.facebookanalyzer.apputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Static helpers shared by the screens and fragments.
 */
public class Utils
{
    /**
     * A cached Graph response, read by the facebookOfflineComments methods.
     */
    public static String response;

    /**
     * True when the device has a connected network.
     */
    public static boolean isInternetConnected(Context mContext)
    {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    /**
     * Gives the list a vertical LinearLayoutManager and returns it.
     */
    public static RecyclerView setRecyclerLinearLayout(Context mContext, RecyclerView mRecyclerView)
    {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        return mRecyclerView;
    }
}
