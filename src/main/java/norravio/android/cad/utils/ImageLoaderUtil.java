/*
 * Loads list thumbnails into an ImageView with Glide. The four bundled sample names load a
 * drawable looked up by name. Any other name loads an image file from the CADViewerUtils thumbnail
 * folder. Either way, the DWG icon is shown if loading fails. A lazily created shared instance
 * holds no state.
 */
package norravio.android.cad.utils;

import android.content.Context;
import android.widget.ImageView;

import com.CADViewerUtils;

import java.io.File;

import norravio.android.cad.GlideApp;
import norravio.android.cad.R;

public class ImageLoaderUtil {
    private static ImageLoaderUtil mInstance;

    /**
     * The first call creates the instance; a thread that waited on the class lock checks again, so
     * it does not create a second one.
     */
    public static ImageLoaderUtil getInstance() {
        if (mInstance == null) {
            synchronized (ImageLoaderUtil.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderUtil();
                }
            }
        }
        return mInstance;
    }

    public void loadImageFromThumbnailFolder(Context context, ImageView view, String path, String fileName) {
        int sample = -1;
        // Only the exact strings "sample0" to "sample3" count as bundled samples. Any other name
        // is treated as a CAD file with a generated thumbnail.
        switch(fileName){
            case "sample0":
                sample = 0;
                break;
            case "sample1":
                sample = 1;
                break;
            case "sample2":
                sample = 2;
                break;
            case "sample3":
                sample = 3;
                break;
            default:
                break;
        }
        // True exactly when the switch matched one of the four sample names.
        if (sample == 0 || sample == 1 || sample == 2 || sample == 3) {
            GlideApp.with(context)
                    .load(AppUtils.Companion.getDrawableId(fileName))
                    .error(R.drawable.icon_dwg)
                    .into(view);
        } else {
            String thumbnailFolderPath = CADViewerUtils.getThumbnailFolderPath(); // 缩略图文件夹路径
            String thumbnailFileName = CADViewerUtils.generateThumbnailFileName(path, fileName); // 缩略图文件名
            File thumbnailFile = new File(thumbnailFolderPath, thumbnailFileName);

            // If no thumbnail file exists at this location, Glide's load fails and the DWG icon is
            // shown instead.
            GlideApp.with(context)
                    .load(thumbnailFile)
                    .error(R.drawable.icon_dwg)
                    .into(view);
        }

    }
}
