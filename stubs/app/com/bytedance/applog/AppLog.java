/*
 * Stand-in for the AppLog analytics SDK (com.bytedance.applog, not served). Sends nothing: it counts
 * the init calls and keeps every event with its parameters so that a run or a test can read them back.
 */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AppLog {

    /** One recorded event: its name and its parameters as JSON text (null when none were given). */
    public static final class Event {
        public final String name;
        public final String params;

        Event(String name, String params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static final List<Event> sEvents = new ArrayList<>();
    private static int sInitCount;

    private AppLog() {
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static synchronized void init(Context context, InitConfig config) {
        sInitCount++;
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        sEvents.add(new Event(event, params == null ? null : params.toString()));
    }

    /** The events recorded so far, oldest first (a copy). */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(sEvents);
    }

    public static synchronized int getInitCount() {
        return sInitCount;
    }

    /** Forgets everything recorded (static state outlives one test in the same JVM). */
    public static synchronized void reset() {
        sEvents.clear();
        sInitCount = 0;
    }
}
