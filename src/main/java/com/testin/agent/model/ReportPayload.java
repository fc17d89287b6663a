package com.testin.agent.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a request to the crash server: its type and its JSON content.
 */
public class ReportPayload {
    private String type;
    private JSONObject content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public JSONObject toJson() {
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("type", type);
        json.put("content", content);
        return new JSONObject(json);
    }
}
