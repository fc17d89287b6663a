/*
 * Catches uncaught exceptions and requested reports, then sends them as JSON to the report
 * server's /cpi/crash endpoint, or saves them locally when sending is not possible.
 * uncaughtException calls reportSync, which starts a ReportThread and polls the shared finished
 * flag until that thread or submitReport sets it. Only after that does control pass to the user
 * handler or to the previously installed default handler. reportAsync starts a ReportAsyncThread
 * instead and returns at once. logException posts the SDK's own failures separately, under the
 * sdkcatch tag.
 */
package com.testin.agent.core;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.data.ReportCounter;
import com.testin.agent.data.ReportData;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * When set, uncaughtException calls it after a two-second pause instead of forwarding the
     * crash to defaultHandler.
     */
    public static TestinUncaughtExceptionHandler userHandler;
    /**
     * Captured in the constructor, so it holds whichever handler was installed before this
     * instance existed.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    /**
     * Set by submitReport or ReportThread once a crash report is sent or saved. reportSync waits on
     * it, and nothing here resets it.
     */
    volatile boolean finished = false;
    /**
     * Only reportAsync checks this; reportSync and uncaughtException report regardless of it.
     */
    boolean disabled = false;

    Context context;

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance(Context context) {
        // Only the first call's context is kept; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    /**
     * Sends the report together with any pending counter payload. When it is not sent, it is saved
     * locally. finished is set for a crash (type 10) only, so an exception report leaves a later
     * crash to be reported.
     */
    void submitReport(ReportData data) {
        ReportPayload load = new ReportPayload();

        // The counter's pending payload is read before the network check so it can travel in the
        // same POST as the report.
        ReportCounter counter = new ReportCounter(context);
        ReportPayload counterPayload = counter.getPendingPayload();
        if (NetworkUtils.isConnected(context)) {
            // Sending needs a connection and, when the config limits reports to Wi-Fi, a Wi-Fi
            // link; otherwise the report is saved below.
            if (SystemUtils.isWifi() || !AgentConfig.config.isReportOnlyWifi()) {
                // Type 10 gives a submit payload and 11 an exception payload; any other type sets
                // neither on load.
                switch (data.getType()) {
                    case 10:
                        load.setType("submit");
                        load.setContent(ReportUtils.buildSubmitContent(data));
                        break;
                    case 11:
                        load.setType("exception");
                        load.setContent(ReportUtils.buildExceptionContent(data));
                        break;
                }

                // The array holds the report first and the counter payload second when there is
                // one, e.g. [report, counter].
                JSONArray reports = new JSONArray();
                reports.put(load.toJson());
                if (counterPayload != null) {
                    reports.put(counterPayload.toJson());
                }

                try {
                    SystemUtils.updateTime(null);
                    int serverTimeout = DeviceUtils.getTimeout(context);
                    // Report data to report server by http
                    String url = NetworkUtils.getUrl("/cpi/crash");
                    String response = HttpClient.post(url,
                            reports.toString(), "submore", serverTimeout);

                    // A null or empty response counts as a failed send.
                    if (TextUtils.isEmpty(response)) {
                        // Save report data if failed
                        ReportUtils.saveReport(context, data);
                    } else {
                        JSONObject res = new JSONObject(response);
                        // The en field decides the outcome: 0 marks the counter payload sent,
                        // while any other value saves the report and marks it failed. A missing en
                        // makes getInt throw, which the catch below handles.
                        switch (res.getInt("en")) {
                        case 0: {
                            // Report Success
                            if (counterPayload != null)
                                counter.markSent(-1);
                            break;
                        }
                        default: {
                            // Server Error
                            // Save report data
                            ReportUtils.saveReport(context, data);
                            if (counterPayload != null)
                                counter.markFailed(-1);
                            break;
                        }
                        }
                    }
                } catch (Exception e) {
                    // Net work or other error
                    // Save report data if failed
                    ReportUtils.saveReport(context, data);
                    logException(e);
                } finally {
                    // In finally, so a crash releases reportSync's wait whether the post
                    // succeeded, failed or threw.
                    if (data.getType() == 10) finished = true;
                }
            } else {
                ReportUtils.saveReport(context, data);
                if (data.getType() == 10) finished = true;
            }
        } else {
            ReportUtils.saveReport(context, data);
            if (data.getType() == 10) finished = true;
        }
    }

    /**
     * Posts {"et": stack trace} with a 30000 ms timeout under the same Wi-Fi rule as submitReport.
     * It uses AgentConfig.context rather than a handler's context and swallows its own failures.
     */
    public static void logException(Exception e) {
        try {
            if (SystemUtils.isWifi() || !AgentConfig.config.isReportOnlyWifi()) {
                JSONObject eb = new JSONObject();
                eb.put("et", SystemUtils.getStackTraceString(e));
                String report = eb.toString();

                if (NetworkUtils.isConnected(AgentConfig.context)) {
                    HttpClient.post(
                            NetworkUtils.getUrl("/cpi/crash"),
                            report, "sdkcatch",
                            30000);
                }
            }
        } catch (Exception ex) {
            // no need to log ex
        }
    }

    /**
     * Polls finished every millisecond until it is set. Because finished is never reset, calls
     * made after one crash report has finished return without waiting. With a null context it only
     * logs.
     */
    public void reportSync(int category, String message, String userInfo) {

        if (context == null) {
            logException(new Exception("mContext is null"));
        } else {
            SystemUtils.updateTime(null);
            ReportThread reportThread = new ReportThread(this, category, message, userInfo);
            reportThread.start();

            while (finished == false) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    /**
     * Returns without waiting for the thread, and does nothing when context is null or disabled is
     * true.
     */
    public void reportAsync(int category, String message, String userInfo) {
        if (context == null || disabled) {
            return;
        } else {
            SystemUtils.updateTime(null);
            ReportAsyncThread reportThread = new ReportAsyncThread(this, category, message, userInfo);
            reportThread.start();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Once a crash report has finished, a later uncaught exception kills the process without
        // reporting again.
        if (finished) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // Uncaught crashes pass category 0 and an empty user info, with the full stack trace
            // as the message.
            String exception = SystemUtils.getStackTraceString(ex);
            reportSync(0, exception, "");
        }
        if (userHandler != null) {
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                logException(e);
            }
            userHandler.testinUncaughtException();
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
