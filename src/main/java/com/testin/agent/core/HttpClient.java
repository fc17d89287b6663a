/*
 * Sends one report request to the crash server over HttpURLConnection. The body goes out as UTF-8
 * JSON, the request is named in an "action" header, and the whole answer is read back as a string.
 */
package com.testin.agent.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpClient {

    /**
     * POSTs the JSON body, with the action in the "action" header, and returns the response body.
     * Throws on network errors and on answers that are not 2xx.
     */
    static String post(String url, String body, String action, int timeout) throws IOException {
        if (AgentConfig.localDebug) {
            Log.d("TestinAgent", "post " + action + " to " + url + ": " + body);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The same timeout, in milliseconds, bounds the connect and each read. Zero would mean
            // no limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("action", action);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            // Reading the answer is where HttpURLConnection raises IOException for error status
            // codes, so such answers reach the caller as exceptions.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                response.write(buffer, 0, n);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            // Runs on success and failure alike, releasing the connection even when the write or
            // the read throws.
            connection.disconnect();
        }
    }
}
