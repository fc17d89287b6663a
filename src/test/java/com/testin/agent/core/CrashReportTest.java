/*
 * Drives the crash reporter under Robolectric against a local HTTP server that records what it
 * receives in a temporary file. The tests check when a report is posted, when it is saved and
 * counted instead, and which handler runs afterwards. Each test starts from the launched app, a
 * fresh server whose port becomes AgentConfig.serverUrl, and a handler reset to a clean state.
 */
package com.testin.agent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.testin.agent.util.ReportUtils;
import com.zalvimex.mobilelobby.Launch;

import crashserver.CrashServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private Context app;
    private CrashHandler handler;
    private File received;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Launching the app first lets its startup install the crash handler.
        Launch.start();
        app = RuntimeEnvironment.getApplication();
        received = File.createTempFile("crash", ".txt");
        // Port 0 is passed, so the URL below takes the port from the server's bound address.
        server = CrashServer.start(0, received);
        AgentConfig.serverUrl = "http://localhost:" + server.getAddress().getPort();
        // The handler is one per process and keeps the first test's app: point it at this test's
        // app and clear its state, as a new process would.
        handler = CrashHandler.getInstance(app);
        handler.context = app;
        handler.finished = false;
        handler.disabled = false;
        CrashHandler.userHandler = null;
        AgentConfig.config.reportOnlyWifi = false;
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void crashOnAThread() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // join makes the crash, and the reporting that runs on the dying thread, finish before the
        // test looks at the results.
        thread.join();
    }

    private String serverGot() throws Exception {
        return new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8);
    }

    private int savedReports() {
        String[] saved = new File(app.getFilesDir(), ReportUtils.REPORT_DIR).list();
        // list returns null when the folder was never created, which counts here as no saved
        // reports.
        return saved == null ? 0 : saved.length;
    }

    private int pending() {
        return app.getSharedPreferences("testin_counter", Context.MODE_PRIVATE).getInt("pending", 0);
    }

    private void setNetwork(NetworkInfo network) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void uncaughtExceptionIsReportedBeforeTheThreadDies() throws Exception {
        crashOnAThread();
        String report = serverGot();
        // The server file begins with the action and then the JSON list of payloads, here with a
        // submit entry first.
        assertTrue(report.startsWith("submore [{\"type\":\"submit\""));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(report.contains("YOUR_TESTIN_APP_KEY"));
        assertEquals(0, savedReports());
    }

    @Test
    public void offlineReportIsSavedAndCountedUntilTheNextReportIsSent() throws Exception {
        // With no active network the crash is saved and counted, and the server gets nothing.
        setNetwork(null);
        crashOnAThread();
        assertEquals(1, savedReports());
        assertEquals(1, pending());
        assertEquals("", serverGot());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        handler.reportAsync(1, "caught", "");
        // The next report carries the counter payload. Once the server accepts it, the pending
        // count drops from 1 to 0 on the worker thread, hence the wait.
        await(() -> pending() == 0);
        String report = serverGot();
        assertTrue(report.contains("{\"type\":\"exception\""));
        assertTrue(report.contains("{\"type\":\"counter\",\"content\":{\"pending\":1}}"));
    }

    @Test
    public void failedAnswerSavesTheReportAndKeepsTheCount() throws Exception {
        server.stop(0);
        // The server answers both of these with status 200, yet each crash is still saved: one
        // gets an unexpected JSON object, the other an empty body. A third crash with no server at
        // all adds one more, giving 3 saved and 3 pending.
        String[] answers = { "{\"en\":5}", "" };
        for (String answer : answers) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, answer.length());
                exchange.getResponseBody().write(answer.getBytes(StandardCharsets.UTF_8));
                exchange.close();
            });
            server.start();
            AgentConfig.serverUrl = "http://localhost:" + server.getAddress().getPort();
            // Reset before each further crash, as in start(), so the handler reports again within
            // one test.
            handler.finished = false;
            crashOnAThread();
            server.stop(0);
        }
        handler.finished = false;
        crashOnAThread();
        assertEquals(3, savedReports());
        assertEquals(3, pending());
    }

    @Test
    public void wifiOnlyReportingWithoutWifiSaves() throws Exception {
        AgentConfig.config.reportOnlyWifi = true;
        crashOnAThread();
        assertEquals(1, savedReports());
        assertEquals("", serverGot());
    }

    @Test
    public void reportAsyncSendsWithoutWaitingUnlessDisabled() throws Exception {
        handler.disabled = true;
        handler.reportAsync(1, "ignored", "");
        handler.disabled = false;
        handler.reportAsync(1, "caught", "");
        // Waits until no ReportAsyncThread is alive, so the sent report is in the server file and
        // the disabled call has had its chance to send.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ReportAsyncThread));
        assertTrue(serverGot().contains("caught"));
        assertFalse(serverGot().contains("ignored"));
        crashOnAThread();
        assertTrue(serverGot().contains("boom"));
    }

    @Test
    public void logExceptionPostsAnSdkError() throws Exception {
        CrashHandler.logException(new Exception("sdk failure"));
        // logException posts under the sdkcatch action, with the exception's string form first in
        // the body.
        assertTrue(serverGot().startsWith("sdkcatch {\"et\":\"java.lang.Exception: sdk failure"));
    }

    @Test
    public void userHandlerRunsInsteadOfTheDefaultHandler() throws Exception {
        boolean[] called = new boolean[2];
        CrashHandler.userHandler = () -> called[0] = true;
        // The handler's defaultHandler field is set through reflection to a lambda that records
        // whether it ran.
        ReflectionHelpers.setField(handler, "defaultHandler", (Thread.UncaughtExceptionHandler) (t, e) -> called[1] = true);
        crashOnAThread();
        assertTrue(called[0]);
        assertFalse(called[1]);

        CrashHandler.userHandler = null;
        handler.finished = false;
        crashOnAThread();
        // With no user handler, the saved default handler runs after the report.
        assertTrue(called[1]);
    }
}
