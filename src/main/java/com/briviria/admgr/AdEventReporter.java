/*
 * Process-wide singleton that forwards ad events and click values to one pluggable EventSink, and
 * every adapter reports through getInstance(). Until setSink is given a non-null sink, each report
 * method drops its call, so events raised before the sink is set are lost rather than queued.
 */
package com.briviria.admgr;

import java.util.Map;

/**
 * 广告事件上报, 转发给已设置的 EventSink
 */
public class AdEventReporter {

    public interface EventSink {
        void reportValue(double amount, String type);
        void reportEvent(String category, String eventType);
        void reportEventWithParams(String category, String eventType, Map<String, Object> params);
    }

    private static final AdEventReporter instance = new AdEventReporter();

    /**
     * setSink replaces the whole sink, and passing null turns forwarding off again.
     */
    private EventSink sink = null;

    private AdEventReporter() {
    }

    public static AdEventReporter getInstance() {
        return instance;
    }

    public void setSink(EventSink sink) {
        this.sink = sink;
    }

    public void reportValue(double amount, String type) {
        if (sink != null) {
            sink.reportValue(amount, type);
        }
    }

    public void reportEvent(String category, String eventType) {
        if (sink != null) {
            sink.reportEvent(category, eventType);
        }
    }

    public void reportEventWithParams(String category, String eventType, Map<String, Object> params) {
        if (sink != null) {
            sink.reportEventWithParams(category, eventType, params);
        }
    }
}
