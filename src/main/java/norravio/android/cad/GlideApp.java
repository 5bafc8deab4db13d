/*
 * Entry point for typed Glide loads in the app.
 */
package norravio.android.cad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Written by hand in the form Glide's annotation processor generates (no processor runs in this
 * build). The request managers come from GeneratedRequestManagerFactory, so they are GlideRequests.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // The cast holds only while Glide uses GeneratedRequestManagerFactory; otherwise it throws
    // ClassCastException.
    return (GlideRequests) Glide.with(context);
  }
}
