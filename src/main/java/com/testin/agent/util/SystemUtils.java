package com.testin.agent.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SystemUtils {
    /** The time of the next report, in milliseconds. */
    static long time;

    /** Stamps the given time, or now for null, as the next report's time. */
    public static void updateTime(Long now) {
        time = now != null ? now : System.currentTimeMillis();
    }

    public static boolean isWifi() {
        NetworkInfo network = NetworkUtils.activeNetwork(AgentConfig.context);
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
