/*
 * Reads the active network from ConnectivityManager and builds crash-server URLs from the base
 * kept in AgentConfig.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentConfig;

public class NetworkUtils {

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo network = activeNetwork(context);
        // Both cases count as offline: no active network at all, or one that exists but is not
        // connected.
        return network != null && network.isConnected();
    }

    /** The crash server's base URL, from AgentConfig, followed by path. */
    public static String getUrl(String path) {
        return AgentConfig.serverUrl + path;
    }
}
