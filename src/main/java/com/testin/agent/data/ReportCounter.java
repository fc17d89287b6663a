package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.model.ReportPayload;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Keeps on the device the count of reports saved and not yet announced to the server.
 */
public class ReportCounter {
    private static final String PENDING = "pending";
    private final SharedPreferences preferences;

    public ReportCounter(Context context) {
        preferences = context.getSharedPreferences("testin_counter", Context.MODE_PRIVATE);
    }

    private int pending() {
        return preferences.getInt(PENDING, 0);
    }

    /** Counts one more saved report. */
    public void add() {
        preferences.edit().putInt(PENDING, pending() + 1).commit();
    }

    /** A "counter" payload with the pending count, or null when there is none. */
    public ReportPayload getPendingPayload() {
        int pending = pending();
        if (pending == 0) {
            return null;
        }
        ReportPayload payload = new ReportPayload();
        payload.setType("counter");
        payload.setContent(new JSONObject(Collections.singletonMap(PENDING, pending)));
        return payload;
    }

    /** The server took the count: forgets that many, or all of them for -1. */
    public void markSent(int count) {
        preferences.edit().putInt(PENDING, count < 0 ? 0 : Math.max(0, pending() - count)).commit();
    }

    /** The server did not take the count: it is kept, to travel with the next report. */
    public void markFailed(int count) {
    }
}
