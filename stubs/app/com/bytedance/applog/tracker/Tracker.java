/*
 * Stand-in for the AppLog SDK's automatic tracker (com.bytedance.applog.tracker, not served). Sends
 * nothing: each call is recorded as one line ("onResume RecentFilesFragment", "onClick 2131230890",
 * ...) that a run or a test can read with getCalls().
 */
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {

    private static final List<String> sCalls = new ArrayList<>();

    private Tracker() {
    }

    private static synchronized void record(String call) {
        sCalls.add(call);
    }

    /** The calls recorded so far, oldest first (a copy). */
    public static synchronized List<String> getCalls() {
        return new ArrayList<>(sCalls);
    }

    /** Forgets the recorded calls (static state outlives one test in the same JVM). */
    public static synchronized void reset() {
        sCalls.clear();
    }

    public static void onClick(View view) {
        record("onClick " + (view == null ? "null" : view.getId()));
    }

    public static void onClick(DialogInterface dialog, int which) {
        record("onClick dialog " + which);
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        record("onItemClick " + position);
    }

    public static void dispatchTouchEvent(MotionEvent event) {
        record("dispatchTouchEvent " + (event == null ? "null" : MotionEvent.actionToString(event.getActionMasked())));
    }

    public static void onResume(Fragment fragment) {
        record("onResume " + fragment.getClass().getSimpleName());
    }

    public static void onPause(Fragment fragment) {
        record("onPause " + fragment.getClass().getSimpleName());
    }

    public static void onHiddenChanged(Fragment fragment, boolean hidden) {
        record("onHiddenChanged " + fragment.getClass().getSimpleName() + " " + hidden);
    }

    public static void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        record("setUserVisibleHint " + fragment.getClass().getSimpleName() + " " + isVisibleToUser);
    }
}
