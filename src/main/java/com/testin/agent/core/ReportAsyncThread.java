/*
 * Builds a report from the handler's context and the title and content given at construction, then
 * hands it to the handler for submission or stores it through ReportUtils, choosing by the network
 * state read when the thread runs.
 */
package com.testin.agent.core;

import com.testin.agent.data.ReportData;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ReportUtils;

/**
 * Worker for reportAsync: reports a caught exception (type 11), and nobody waits for it.
 */
class ReportAsyncThread extends ReportThread {

    ReportAsyncThread(CrashHandler handler, int type, String title, String content) {
        super(handler, type, title, content);
    }

    @Override
    public void run() {
        ReportData data = ReportUtils.createReport(this.handler.context, this.type, 11,
                "", this.title, this.content);
        // Only a state of exactly 0 submits right away; any other value saves the report instead.
        if (DeviceUtils.getNetworkState(this.handler.context) == 0) {
            this.handler.submitReport(data);
        } else {
            ReportUtils.saveReport(this.handler.context, data);
        }
    }
}
