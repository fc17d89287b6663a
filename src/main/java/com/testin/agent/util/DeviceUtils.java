package com.testin.agent.util;

import android.content.Context;

public class DeviceUtils {

    /** 0 when a network is connected, 1 when none is. */
    public static int getNetworkState(Context context) {
        return NetworkUtils.isConnected(context) ? 0 : 1;
    }

    /** The crash server's request timeout, in milliseconds. */
    public static int getTimeout(Context context) {
        return 30000;
    }
}
