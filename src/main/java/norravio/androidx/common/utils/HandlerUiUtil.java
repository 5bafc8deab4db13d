/*
 * Defers UI work to the main looper and drops it if the view has left its window by then.
 */
package norravio.androidx.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Posts work to the main thread for a view.
 */
public class HandlerUiUtil {

    /** Runs block on the main looper later, and only if view is still attached to a window then. */
    public static void postSafeExist(Runnable block, View view) {
        // Posting defers the block even when this is called on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view.isAttachedToWindow()) block.run();
        });
    }
}
