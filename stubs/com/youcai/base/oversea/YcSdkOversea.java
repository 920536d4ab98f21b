package com.youcai.base.oversea;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the maker's reporting SDK (not served, and its server can't be had). It keeps the
 * reports it is given, in order, marking the delayed ones, so a run can print them.
 */
public class YcSdkOversea {

    public static class Report {
        public final String name;
        public final JSONObject data;
        public final boolean delayed;

        Report(String name, JSONObject data, boolean delayed) {
            this.name = name;
            this.data = data;
            this.delayed = delayed;
        }

        @Override
        public String toString() {
            return (delayed ? "delay " : "report ") + name + " " + data;
        }
    }

    private static final YcSdkOversea instance = new YcSdkOversea();

    private final String ycId = UUID.randomUUID().toString();

    public final List<Report> reports = new ArrayList<>();

    public static YcSdkOversea getInstance() {
        return instance;
    }

    public String getYcId() {
        return ycId;
    }

    public void report(String name, JSONObject data) {
        reports.add(new Report(name, data, false));
    }

    public void delay(String name, JSONObject data) {
        reports.add(new Report(name, data, true));
    }
}
