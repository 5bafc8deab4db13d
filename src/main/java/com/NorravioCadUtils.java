/*
 * A single process-wide instance holds at most one listener. bindFileOpenListener replaces any
 * earlier listener. notifyFileOpened passes the file's absolute path to the listener and does
 * nothing while none is bound.
 */
package com;

import java.io.File;

/** Tells the app (its one listener) which drawing the viewer opened from another app's Uri. */
public class NorravioCadUtils {

    public interface OnFileOpenListener {
        void onFileOpened(String path);
    }

    private static final NorravioCadUtils INSTANCE = new NorravioCadUtils();

    private OnFileOpenListener mListener;

    public static NorravioCadUtils get() {
        return INSTANCE;
    }

    public void bindFileOpenListener(OnFileOpenListener listener) {
        mListener = listener;
    }

    public void notifyFileOpened(File file) {
        if (mListener != null)
            mListener.onFileOpened(file.getAbsolutePath());
    }
}
