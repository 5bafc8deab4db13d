/*
 * Empty module whose annotation registers the app's Glide configuration with Glide.
 */
package norravio.android.cad;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {}
