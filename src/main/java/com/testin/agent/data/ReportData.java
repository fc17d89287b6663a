/*
 * Immutable record of one report. Its fields are fixed at construction and written out as JSON by
 * ReportUtils.
 */
package com.testin.agent.data;

/**
 * One report: type 10 is a crash ("submit"), type 11 a caught exception ("exception").
 */
public class ReportData {
    public final int category;
    /**
     * Only this field sits behind a getter; the other fields are public finals.
     */
    private final int type;
    public final String extra;
    public final String title;
    public final String content;
    public final long time;

    public ReportData(int category, int type, String extra, String title, String content, long time) {
        this.category = category;
        this.type = type;
        this.extra = extra;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public int getType() {
        return type;
    }
}
