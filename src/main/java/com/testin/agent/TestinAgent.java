package com.testin.agent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.CrashHandler;

/**
 * Entry point of the crash reporter.
 */
public class TestinAgent {

    /**
     * Keeps the app key and channel, reads the crash server's base URL from the application
     * meta-data AgentConfig.SERVER_URL_KEY, and installs the crash handler as the default
     * uncaught-exception handler.
     */
    public static void init(Context context, String appKey, String channel) {
        AgentConfig.context = context.getApplicationContext();
        AgentConfig.appKey = appKey;
        AgentConfig.channel = channel;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            AgentConfig.serverUrl = metaData == null ? null : metaData.getString(AgentConfig.SERVER_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            CrashHandler.logException(e);
        }
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(AgentConfig.context));
    }

    /** When on, the reporter logs what it sends and saves. */
    public static void setLocalDebug(boolean localDebug) {
        AgentConfig.localDebug = localDebug;
    }
}
