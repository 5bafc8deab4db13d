package com.quatevik.cadviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.opendesign.android.TeighaDWGJni;
import com.quatevik.cadview.CADViewerDwgActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

public class DwgViewer
{
    /**
     * Fonts are read from this asset subfolder and copied under getFontPath() with the same file
     * names.
     */
    public static final String ASSET_PATH = "Fonts/";
	public static final String[] FONT_FILES = {
        "SIMPLEX.shx",      "romans.shx", 	        "ISO.shx"     ,   "complex.shx",      "bigfont.shx",
	    "chineset.shx",     "gbenor.shx",           "gbcbig.shx",        "hztxt.shx",       "simsun.ttc",
	    "txt.shx",			"adinit.dat",
    };

    /**
     * Set by InitCADViewer, and used as the Context for every path and asset lookup.
     */
    public Activity mMainView;
    
	public void OpenDwgFromIntent(Activity activity)
	{
        Intent intent = activity.getIntent();
        if (intent==null) return;

        Uri data = intent.getData();
        if (data==null) return;
        {
            Intent appIntent = new Intent(activity.getApplication(), CADViewerDwgActivity.class);
            // Passes on the incoming URI and MIME type without the file, name or mode extras that
            // the other launchers set.
            appIntent.setDataAndType(data, intent.getType());
            activity.startActivity(appIntent);
        }
	}

	public void OpenDwgView(Activity activity, String szFileName, String szAlias)
	{
		Intent intent = new Intent(activity.getApplication(), CADViewerDwgActivity.class);
		intent.putExtra("file", szFileName);
		intent.putExtra("name", szAlias);
		// The mode extra tells the three launchers apart: 0 here, 1 for markers, 2 for revisions.
		// All three use request code 0.
		intent.putExtra("mode", 0);
        activity.startActivityForResult(intent, 0);
	}
	
	public void OpenDwgMarker(Activity activity, String szFileName, String szAlias, String szUserName, int markColor)
	{
        Intent marker = new Intent(activity.getApplication(), CADViewerDwgActivity.class);
		marker.putExtra("file", szFileName);
        marker.putExtra("name", szAlias);
        marker.putExtra("mode", 1);
        marker.putExtra("markuser", szUserName);
        marker.putExtra("markcolor", markColor);
        activity.startActivityForResult(marker, 0);
	}
	
	public void OpenCADRevision(Activity activity, String filename, String loadname, String userName, int drawColor,
                                boolean isViewMode, String viewMarkUrl, String addMarkUrl, String delMarkUrl, String dataExtent)
	{
        // Mark colour and user are sent as in OpenDwgMarker, together with the URLs and extent
        // string given by the caller.
        Intent cloud = new Intent(activity.getApplication(), CADViewerDwgActivity.class);
		cloud.putExtra("file", filename);
        cloud.putExtra("name", loadname);
        cloud.putExtra("mode", 2);
        cloud.putExtra("markuser", userName);
        cloud.putExtra("markcolor", drawColor);
        cloud.putExtra("IsViewMode", isViewMode);
        cloud.putExtra("ViewMarkUrl", viewMarkUrl);
        cloud.putExtra("AddMarkUrl", addMarkUrl);
        cloud.putExtra("DelMarkUrl", delMarkUrl);
        cloud.putExtra("ExtentData", dataExtent);
        activity.startActivityForResult(cloud, 0);
	}

    public boolean CreateBlock(String filePath, double []xextent, double []yextent)
    {
        // The native library is initialised with the font folder for each call and released right
        // after. The method returns true no matter what createBlock does.
        TeighaDWGJni.init(getFontPath());
        TeighaDWGJni.createBlock(filePath, xextent, yextent);
        TeighaDWGJni.finit();
        return true;
    }

    public String GetMarkText(String filePath, String szSplit)
    {
        // Same init and finit pairing as CreateBlock, so fonts must already be copied before this
        // is called.
        TeighaDWGJni.init(getFontPath());
        String strText = TeighaDWGJni.getAllMarkText(filePath, szSplit);
        TeighaDWGJni.finit();
        return strText;
    }

    public String getRootPath()
    {
        File theDir = mMainView.getExternalFilesDir("CADViewer");
        return theDir.getAbsolutePath();
    }

	public String getDwgPath()
	{
		return getRootPath();
	}

	public String getFontPath()
	{
        return getFontPath(mMainView);
	}

    public static String getFontPath(Context mainView)
    {
        // Ends with a slash so that names from FONT_FILES can be appended directly. This folder
        // lies inside the one returned by getRootPath.
        String szFile = mainView.getExternalFilesDir(null).getAbsolutePath()+"/CADViewer/Fonts/";
        return szFile;
    }

    /**
     * Must run before any path method, since every path is read from mMainView. The sample drawing
     * is copied only when the root folder is new (empty), and fonts only when the font folder
     * is missing. So if a font copy fails part way, it is not retried on later starts.
     */
    public void  InitCADViewer(Activity aMainView)
    {
        mMainView = aMainView;
        File theDir = new File(getRootPath());
        // getRootPath creates the folder, so a new root is one that is still empty.
        if (!theDir.exists() || theDir.list().length == 0) {
            theDir.mkdir();
            createSampleDwg();
        }
        theDir = new File(getFontPath());
        if (!theDir.exists())
        {
            createFontFile();
        }
    }

	public void createSampleDwg()
	{
		File theDir = new File(getDwgPath());
		
		String res[] = theDir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".dwg") || name.endsWith(".dxf");
			}
		});
		
		// Returns if any .dwg or .dxf file is already there, so an existing drawing is never
		// overwritten by the sample.
		if (res!=null && res.length!=0) {
			return;
		}
		try {

            File strFilePath = new File(getDwgPath() + "/sample.dwg");
            // The strFilePath is constructed out of the externalPath,
            // the directory where you want to save the file and the name of the actual file.

            new File(getDwgPath()).mkdirs();
            // the mkdirs make sure all the superdirs on the path exist
            // let's open up all the streams...
            try (BufferedInputStream bis =
                    new BufferedInputStream(mMainView.getApplication().getAssets().open("sample.dwg"));
                 BufferedOutputStream bos =
                    new BufferedOutputStream(new FileOutputStream(strFilePath.getPath(),false))) {

                // first let's define the size of the buffer
                final int buffSize = 4096;
                byte[] buff = new byte[buffSize];
                int length;
                // read returns -1 at end of stream, so the loop stops there. Each pass writes only the
                // bytes actually read.
                while ((length = bis.read(buff)) > 0) {
                    bos.write(buff, 0, length);
                }

                // we may want to flush the stream or call bos.flush but since the try
                // closes bos this is done automatically.
            }
		} catch (Exception e) {
            Log.e(getClass() + ".createSimpleDwg", e.getMessage());

            // testBig.dwg is tried only when copying sample.dwg threw.
            try {
                File strFilePath = new File(getDwgPath() + "/testBig.dwg");
                // The strFilePath is constructed out of the externalPath,
                // the directory where you want to save the file and the name of the actual file.

                new File(getDwgPath()).mkdirs();
                // the mkdirs make sure all the superdirs on the path exist
                // let's open up all the streams...
                try (BufferedInputStream bis =
                        new BufferedInputStream(mMainView.getApplication().getAssets().open("testBig.dwg"));
                     BufferedOutputStream bos =
                        new BufferedOutputStream(new FileOutputStream(strFilePath.getPath(),false))) {

                    // first let's define the size of the buffer
                    final int buffSize = 4096;
                    byte[] buff = new byte[buffSize];
                    int length;
                    while ((length = bis.read(buff)) > 0) {
                        bos.write(buff, 0, length);
                    }

                    // we may want to flush the stream or call bos.flush but since the try
                    // closes bos this is done automatically.
                }
            } catch (Exception ex) {
                Log.e(getClass() + ".createtestBigDwg", ex.getMessage());
            }
        }
	}
	
	public void createFontFile()
	{        
        new File(getFontPath()).mkdir();

		// Each font is copied in its own try block, so one missing asset is logged and the rest
		// are still copied.
		for (String szFontFile : FONT_FILES) {
			try {
	            File strFilePath = new File(getFontPath() + szFontFile);
	            // The strFilePath is constructed out of the externalPath,
	            // the directory where you want to save the file and the name of the actual file.
 
	            new File(getFontPath()).mkdirs();
	            // the mkdirs make sure all the superdirs on the path exist
	            // let's open up all the streams...
	            try (BufferedInputStream bis = 
	            		new BufferedInputStream(mMainView.getApplication().getAssets().open(ASSET_PATH+szFontFile));
	            // The false flag truncates any existing file, so a rerun replaces fonts instead of
	            // appending to them.
	                 BufferedOutputStream bos = 
                        new BufferedOutputStream(new FileOutputStream(strFilePath.getPath(),false))) {
 
	                // first let's define the size of the buffer
	                final int buffSize = 4096;
	                byte[] buff = new byte[buffSize];
	                int length;
	                while ((length = bis.read(buff)) > 0) {
	                    bos.write(buff, 0, length);
	                }
 
	                // we may want to flush the stream or call bos.flush but since the try 
	                // closes bos this is done automatically.
	            }
	        } catch (Exception e) {
                Log.e(getClass() + ".createFontFile", e.getMessage());
            }
		}
	}
}
