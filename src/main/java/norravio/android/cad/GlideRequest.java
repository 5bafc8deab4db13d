/*
 * A typed request builder that keeps chained calls in the app's own type instead of the plain
 * RequestBuilder.
 */
package norravio.android.cad;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Written by hand in the generated form (no annotation processor runs): the RequestBuilder that
 * GlideRequests hands out, with the options the app chains narrowed to GlideRequest.
 */
@SuppressWarnings({"unused", "deprecation", "unchecked"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  // Package-private, so only classes in norravio.android.cad, such as GlideRequests, can create
  // these builders.
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  // Overridden only to narrow the return type. RequestBuilder does the work, and the cast lets a
  // chain keep calling GlideRequest methods after error.
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }
}
