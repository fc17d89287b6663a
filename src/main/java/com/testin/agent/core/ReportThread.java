/*
 * Builds a crash report on its own thread and, depending on the device's network state, submits or
 * saves it. CrashHandler.reportSync waits on the handler's finished flag, which this thread or
 * submitReport sets.
 */
package com.testin.agent.core;

import com.testin.agent.data.ReportData;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ReportUtils;

class ReportThread extends Thread {
    final int type;
    final String title;
    final String content;
    final CrashHandler handler;

    ReportThread(CrashHandler handler, int type, String title, String content) {
        this.handler = handler;
        this.type = type;
        this.title = title;
        this.content = content;
    }

    // Run in a seperated thread
    @Override
    public void run() {
        // The literal 10 is passed alongside the thread's own type. submitReport sets finished
        // only when the resulting report's type is 10.
        ReportData data = ReportUtils.createReport(this.handler.context, this.type, 10,
                "", this.title, this.content);

        // State 0 submits the report and 1 saves it locally; any other state does nothing here.
        switch (DeviceUtils.getNetworkState(this.handler.context)) {
            case 0:
                // Submit report
                this.handler.submitReport(data);
                break;
            case 1:
                // Save report data to local storage
                try {
                    ReportUtils.saveReport(this.handler.context, data);
                } catch (Exception e) {
                    CrashHandler.logException(e);
                } finally {
                    // Set in finally so that a failed save still ends reportSync's wait.
                    this.handler.finished = true;
                }
                break;
            default:
                break;
        }
        super.run();
    }
}
