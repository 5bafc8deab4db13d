package norravio.android.cad;

import com.bumptech.glide.request.RequestOptions;

/**
 * Written by hand in the generated form (no annotation processor runs). GlideRequests keeps its
 * options as GlideOptions; the app adds no options of its own.
 */
@SuppressWarnings("deprecation")
public final class GlideOptions extends RequestOptions implements Cloneable {
}
