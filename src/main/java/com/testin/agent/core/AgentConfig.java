package com.testin.agent.core;

import android.content.Context;

/**
 * The reporter's settings, kept for the process by TestinAgent.init.
 */
public class AgentConfig {
    /** Application meta-data that holds the crash server's base URL, such as http://localhost:8765. */
    public static final String SERVER_URL_KEY = "com.testin.agent.SERVER_URL";

    public static Context context;
    public static String appKey;
    public static String channel;
    public static String serverUrl;
    public static boolean localDebug;
    public static final Config config = new Config();

    public static class Config {
        boolean reportOnlyWifi = false;

        public boolean isReportOnlyWifi() {
            return reportOnlyWifi;
        }
    }
}
