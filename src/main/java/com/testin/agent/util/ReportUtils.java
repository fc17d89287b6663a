/*
 * Builds reports and their JSON content. Reports that were not sent are saved as files under the
 * app's files folder, and each save adds one to ReportCounter's pending count.
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.data.ReportCounter;
import com.testin.agent.data.ReportData;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReportUtils {
    /** Folder of the app's files that holds the reports not sent. */
    public static final String REPORT_DIR = "testin_reports";

    /** A report stamped with the time of the last SystemUtils.updateTime. */
    public static ReportData createReport(Context context, int category, int type, String extra,
            String title, String content) {
        // The time is whatever SystemUtils.time holds, not the moment of this call. Without an
        // earlier updateTime it is 0.
        return new ReportData(category, type, extra, title, content, SystemUtils.time);
    }

    /** Writes the report to the app's own storage and counts it as pending. */
    public static void saveReport(Context context, ReportData data) {
        try {
            File dir = new File(context.getFilesDir(), REPORT_DIR);
            // mkdirs returns false when the folder already exists, so its result is not needed.
            // createTempFile throws IOException if the folder is still missing.
            dir.mkdirs();
            // Each saved report gets a new unique name, so one save never overwrites another.
            File file = File.createTempFile("report", ".json", dir);
            FileOutputStream out = new FileOutputStream(file);
            out.write(buildContent(data).toString().getBytes("UTF-8"));
            out.close();
            // The count goes up only after the file has been written and closed. A failed write
            // leaves it unchanged.
            new ReportCounter(context).add();
            if (AgentConfig.localDebug) {
                Log.d("TestinAgent", "saved " + file);
            }
        } catch (IOException e) {
            // A failed save is only logged: the report is dropped and the caller is not told.
            Log.e("TestinAgent", "cannot save report", e);
        }
    }

    public static JSONObject buildSubmitContent(ReportData data) {
        return buildContent(data);
    }

    public static JSONObject buildExceptionContent(ReportData data) {
        return buildContent(data);
    }

    /**
     * Submit and exception content share this shape. It holds the app key, the channel, and a
     * device string made of manufacturer, model and release joined by spaces. The report's own
     * fields follow.
     */
    private static JSONObject buildContent(ReportData data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("appKey", AgentConfig.appKey);
        content.put("channel", AgentConfig.channel);
        content.put("device", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
        content.put("time", data.time);
        content.put("category", data.category);
        content.put("type", data.getType());
        content.put("extra", data.extra);
        content.put("title", data.title);
        content.put("content", data.content);
        return new JSONObject(content);
    }
}
