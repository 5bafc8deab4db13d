/*
 * A GL surface in the drawing activity's layout that redraws only on request. It has a thumbnail
 * hook that fires once when loading finishes. setDwgView must be called before onLoad or
 * ReRendererView, because both call back into the activity to close its dialogs. setThumbnailName
 * arms a pending thumbnail. onLoad writes it into the CADViewerUtils thumbnail folder and disarms
 * it. onDestroy disarms it without writing.
 */
package com.quatevik.cadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.CADViewerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The drawing surface of CADViewerDwgActivity (teigha_view in its layouts). Frames are drawn on
 * request only; the engine's own drawing would go into onDrawFrame, which here only clears the frame.
 */
public class CADViewerDwgView extends GLSurfaceView {

    private CADViewerDwgActivity mActivity;
    /** Name of the thumbnail still to be written, or null. */
    private String mThumbnailName;

    public CADViewerDwgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version must be set before setRenderer; version 2 is what the GLES20 calls
        // below need.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // The clear colour is white, so every frame comes out white.
                GLES20.glClearColor(1f, 1f, 1f, 1f);
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        // This must come after setRenderer. From then on, frames are drawn only when requestRender
        // is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setDwgView(CADViewerDwgActivity activity) {
        mActivity = activity;
    }

    public void setThumbnailName(String name) {
        mThumbnailName = name;
    }

    /** The drawing is open: draw it, write the thumbnail if one is asked for, close the wait dialog. */
    public void onLoad() {
        requestRender();
        if (mThumbnailName != null) {
            // CADViewerUtils.init must already have set the folder.
            saveThumbnail(new File(CADViewerUtils.getThumbnailFolderPath(), mThumbnailName));
            mThumbnailName = null;
        }
        mActivity.CloseWaitDlg();
    }

    public void ReRendererView() {
        requestRender();
        mActivity.CloseProcessDlg();
    }

    public void onDestroy() {
        mThumbnailName = null;
    }

    /** The engine draws nothing, so the thumbnail is a plain sheet of the view's size (64x64 before layout). */
    private void saveThumbnail(File file) {
        // Width and height are 0 before layout, so 64 is used instead.
        int w = getWidth() > 0 ? getWidth() : 64;
        int h = getHeight() > 0 ? getHeight() : 64;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        // For example, a 1080-wide view gives a 33 px stroke, and any width under 96 gives the
        // minimum of 2. The stroke straddles the bitmap edge, so only its inner half shows.
        frame.setStrokeWidth(Math.max(2, w / 32));
        frame.setColor(Color.GRAY);
        canvas.drawRect(0, 0, w, h, frame);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("CADViewerDwgView", "thumbnail not written: " + file, e);
        }
        // The bitmap is freed right after the PNG is written; nothing uses it again.
        bitmap.recycle();
    }
}
