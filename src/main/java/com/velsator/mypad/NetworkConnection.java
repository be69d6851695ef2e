package com.velsator.mypad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// tells whether the device has a connected network, which the advertisement bars need.
public class NetworkConnection
{
    public static boolean isConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
