/*
 * Wraps one path string, passed through Preconditions.checkNotNull on construction and never
 * changed afterwards.
 */
package norravio.android.sdk.module;

import android.support.annotation.NonNull;

import norravio.android.sdk.util.Preconditions;

public class PathInternal {
    private final String path;

    public PathInternal(@NonNull String path) {
        this.path = Preconditions.checkNotNull(path);
    }
}
