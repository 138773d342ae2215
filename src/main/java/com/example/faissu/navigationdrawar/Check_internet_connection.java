package com.example.faissu.navigationdrawar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the system reports a connected active network. The context may be an activity
 * that is not attached yet, so the ConnectivityManager is looked up on each call.
 */
public class Check_internet_connection {

    private Context context;

    public Check_internet_connection(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo gives null then.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
