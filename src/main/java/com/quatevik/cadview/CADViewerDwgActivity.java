/*
 * Shows a DWG drawing through the TeighaDWGJni native layer in one of three modes: plain viewing
 * with length and area measuring, local markup saved into the drawing, or cloud marks kept in step
 * with HTTP services. Touch input drives pan, zoom, orbit and rotate, and also steps the
 * tap-driven tools. onCreate either opens the path from the extras or first resolves the intent's
 * Uri in FileTask; both paths end in previewCAD, which inflates the mode's layout, opens the file
 * on a worker thread and then wires listeners and toolbars on the UI thread. onTouchEvent and
 * MyGestureListener share mTouchMode and mnClickTimes: toolbar buttons set a tool mode, raw events
 * drive continuous gestures, and confirmed taps step the multi-tap tools. Background work reports
 * back through mPdHandler, whose arg1 codes choose between an error dialog, a redraw, a save
 * prompt and the loaded callback.
 */
package com.quatevik.cadview;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.CADViewerUtils;
import com.NorravioCadUtils;
import com.bytedance.applog.tracker.Tracker;
import com.opendesign.android.TeighaDWGJni;
import com.quatevik.cadviewer.DwgViewer;
import com.quatevik.cadviewer.R;
import com.quatevik.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CADViewerDwgActivity extends Activity
{
	/**
	 * The first four values are gesture states set by onTouchEvent. The MARK_* and CALC_* values
	 * are tool modes set by toolbar buttons, and they survive finger lifts until the tool
	 * finishes.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int ORBIT = 3;
	
	private static final int MARK_PEN = 4;
	private static final int MARK_TEXT = 5;
	private static final int MARK_DEL = 6;
	
	private static final int CALC_LENGTH = 7;
	private static final int CALC_AREA = 8;
	
    private Animator mAnimatorTitle;
    private Animator mAnimatorToolbar;
    private Animator mAnimatorContent;	
    
	private FrameLayout mNavbarLayout;
	private FrameLayout mToolbarLayout;
	private HorizontalScrollView mtoolbar;
	private CADViewerDwgView mView;
	private TextView mFileName;
	private ListView mLayerList;
	private LinearLayout mLayerLayout;
	private ImageView mMarkPenBtn, mMarkTextBtn, mMarkDelBtn;
	private ImageView mSaveBtn;
	private ImageView mCalcLength, mCalcArea;
	private ImageView mRegenBtn;
	private ImageView mfullBtn;
	private ImageView mBackBtn;
	private ImageView openWithOther;
	private ProgressDialog mProDlg;
	private ProgressDialog mPd;
	private ImageView mLayerMain, mLayoutMain, mViewModeMain;
	/**
	 * Layout names from the native layer joined by '|'. The string is split when the layout picker
	 * opens, and mnCurrentLayout indexes into that split.
	 */
	private String msLayouts;
	/**
	 * One map per layer with the keys layerName and layerState. LayerAdapter draws from this list,
	 * and the layer click handler writes toggled states back into it.
	 */
	private List<Map<String, Object>> mData;
	private LayerAdapter adapterLayer;
	private String mFile;
	private String sFileName;
	
	/**
	 * Set after a pen stroke or a local text mark. While it is true the back button asks whether
	 * to save instead of finishing, and confirming a successful save clears it.
	 */
	private boolean mbModify = false;
	private boolean isFullScreen = false;
	private int mnCurrentLayout = 0;		// 当前布局
	private int mnCurrentView = 0;			// 视角模式
	/**
	 * Reset to 0 whenever a tool button is pressed or a tool finishes, so each tool counts its
	 * taps from its own first tap.
	 */
	private int mnClickTimes = 0;			// 点击等待次数
	private int mnViewMode = 0;				// 视图模式0=正常预览 1=修订标记预览 2=批注标记预览
	
	private String msMarkUser = "";			// 当前修订用户名
	private int mnMarkColor = 1;			// 当前修订颜色编号
	private boolean mbIsViewMode = false;	// 批注只读
	private String msViewMarkUrl, msAddMarkUrl, msDelMarkUrl;	// 批注服务地址
	/**
	 * Shared by the blocking mark fetch and the queued mark posts; onCreate sets its request
	 * limit.
	 */
	private final OkHttpClient mHttpClient = new OkHttpClient();

	/**
	 * Current gesture or tool. Button listeners, onTouchEvent and the gesture listener all read
	 * and write it, so together they act as one state machine.
	 */
	private int mTouchMode = NONE;
	/**
	 * Last pointer position for DRAG and ORBIT. It is advanced after each move, so every move
	 * sends only the increment.
	 */
	private PointF mTouchStart = new PointF();
	private PointF mTouchMid = new PointF();
	private float mTouchOldDist = 1.0f;
	private float mTouchOldRot = 0f;
	/**
	 * Non-null only from a second finger going down until the next lift. Only its null check is
	 * read, and it gates three-finger rotation.
	 */
	private float[] mTouchLastEvent = null;
	/**
	 * Time of the last DOWN that started a drag or a pen stroke; a new idle DOWN within 250 ms of
	 * it starts ORBIT.
	 */
	private long mTouchLastTime = -1;
	private GestureDetector mGestureDetector;

	/**
	 * Screen points of the first two taps of a cloud mark, held until the dialog after the third
	 * tap passes them to markCloudText.
	 */
	private float cloudX1,cloudX2,cloudY1,cloudY2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getInt and getBoolean return 0 and false for absent keys, so a bundle without a mode
		// extra gives the plain viewer.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFile = bundle.getString("file");
			sFileName = bundle.getString("name");
			mnViewMode = bundle.getInt("mode");
			msMarkUser = bundle.getString("markuser");
			mnMarkColor = bundle.getInt("markcolor");
			mbIsViewMode = bundle.getBoolean("IsViewMode");
			msViewMarkUrl = bundle.getString("ViewMarkUrl");
			msAddMarkUrl = bundle.getString("AddMarkUrl");
			msDelMarkUrl = bundle.getString("DelMarkUrl");
		}
		mHttpClient.dispatcher().setMaxRequests(1);	// mark changes reach the service in the order made
		// Without both a path and a display name, the file comes from the intent's data Uri.
		// FileTask fills mFile and sFileName and then calls previewCAD itself, so previewCAD runs
		// once on either path.
		if (TextUtils.isEmpty(mFile) || TextUtils.isEmpty(sFileName)) {
			Uri uri = getIntent().getData();
			new FileTask(this).execute(uri);
		} else {
			previewCAD();
		}
	}
	
	private void previewCAD(){
		// Each mode inflates its own layout and looks up only that layout's tool buttons.
		// setListener branches on the same mnViewMode, so it only touches buttons found here.
		if (mnViewMode == 2)
		{
			setContentView(R.layout.dwg_cloud);
			mMarkTextBtn = findViewById(R.id.markTextButton);
			mMarkDelBtn = findViewById(R.id.markDelButton);
			if (mbIsViewMode) {	// marks are only shown: the buttons go with their labels
				((View) mMarkTextBtn.getParent()).setVisibility(View.GONE);
				((View) mMarkDelBtn.getParent()).setVisibility(View.GONE);
			}
		}
		else if (mnViewMode == 1)
		{
			setContentView(R.layout.dwg_marker);
			mMarkPenBtn = findViewById(R.id.markPenButton);
			mMarkTextBtn = findViewById(R.id.markTextButton);
			mMarkDelBtn = findViewById(R.id.markDelButton);
			mSaveBtn = findViewById(R.id.save_Button);
		}
		else
		{
			setContentView(R.layout.dwg_view);
			mCalcLength = findViewById(R.id.full_calLength);
			mCalcArea = findViewById(R.id.full_calArea);
		}
		mNavbarLayout = findViewById(R.id.id_title);
		mToolbarLayout = findViewById(R.id.mainToolbarFrame);
		mView = findViewById(R.id.teigha_view);
		mfullBtn = findViewById(R.id.full_screenButton);
		mRegenBtn = findViewById(R.id.mainRegenButton);
		mBackBtn = findViewById(R.id.back_Button);
		openWithOther = findViewById(R.id.openWithOther);
		mtoolbar = findViewById(R.id.mainToolbarScrollView);
		mFileName = findViewById(R.id.drawing_name);
		mLayerMain = findViewById(R.id.mainLayersButton);
		mLayerLayout = findViewById(R.id.toolbar_layers);
		mLayerList = findViewById(R.id.lvLayers);
		mLayoutMain = findViewById(R.id.mainLayoutButton);
		mViewModeMain = findViewById(R.id.mainViewModeButton);

		mGestureDetector = new GestureDetector(this, new MyGestureListener(this));
		
		// The native layer is initialised with the font path before the view is bound and before
		// open runs on the worker thread below.
		TeighaDWGJni.init(DwgViewer.getFontPath(CADViewerDwgActivity.this));
		mView.setDwgView(this);

		//set thumbnail name
		String thumbnail = CADViewerUtils.generateThumbnailFileName(mFile, sFileName);
		if (!CADViewerUtils.isThumbnailFileExists(thumbnail)) {
			mView.setThumbnailName(thumbnail);
		}
		
		// openfile
		mProDlg = null;
		isFullScreen = false;
		mFileName.setText(sFileName);
		// The dialog stays up while the worker opens the file; the failure path closes it through
		// CloseWaitDlg.
		mPd = ProgressDialog.show(CADViewerDwgActivity.this, "", getString(R.string.mes_opening) + " " + sFileName + " ...", true, false);
		// Opening runs off the UI thread. Results return through runOnUiThread and mPdHandler,
		// which both post to the main looper, so they are handled in the order they were posted.
		new Thread(new Runnable() {
			public void run() {
				if (TeighaDWGJni.open(mFile)) {
					// Both touch views, so they run on the UI thread, before the loaded message.
					runOnUiThread(new Runnable() {
						public void run() {
							setListener();
							setToolbars();
						}
					});

					// In cloud mode the stored marks are fetched and drawn here, still on the
					// worker thread, because getAllMarkInfo makes a blocking HTTP call. The loaded
					// message goes out only after it returns.
					if (mnViewMode == 2)//get all Mark Info
					{
						getAllMarkInfo();
					}
                    // An empty message has arg1 0, which mPdHandler treats as the loaded case and
                    // answers by calling mView.onLoad.
                    mPdHandler.sendEmptyMessage(0);
				} else
				   {
					    // arg1 119 makes the handler close the wait dialog and show the open
					    // error; pressing OK there finishes the activity.
					    Message msg = Message.obtain();
					    msg.arg1 = 119;
					    mPdHandler.sendMessage(msg);
				   }
			}
		}).start();
	}
	
	
    /**
     * Hiding also closes the layer panel and deselects its button, so the button state matches the
     * panel when the bars come back; showing does not reopen the panel.
     */
    private void showHideTitleBar(boolean bShow) {
	    if (bShow) {
	        mNavbarLayout.setVisibility(View.VISIBLE);
	        mToolbarLayout.setVisibility(View.VISIBLE);
	    } else {
	        mNavbarLayout.setVisibility(View.GONE);
	        mToolbarLayout.setVisibility(View.GONE);
	        if(mLayerMain.isSelected())
	        {
	        	mLayerLayout.setVisibility(View.GONE);
	        	mLayerMain.setSelected(false);
	        } 
	    }
	}

    /**
     * Created on the main thread, so handleMessage runs there whichever thread sends. arg1 picks
     * the action: 119 means opening failed, 120 redraws, 121 asks to save before leaving, 122
     * calls crossEnd and then redraws, and any other value means the drawing has loaded.
     */
    private Handler mPdHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
            // process incoming messages here
            if (msg.arg1==119)
            {
                CloseWaitDlg();
                AlertDialog.Builder dialog = new AlertDialog.Builder(CADViewerDwgActivity.this);
                dialog.setTitle(R.string.ask_notice)
                    .setMessage(R.string.mes_openerr)
                    .setNeutralButton(R.string.ask_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
                                finish();
                            }
                        })
                    .show();
            }
            else if (msg.arg1 == 120)
            {
                mView.requestRender();
            }
            else if (msg.arg1 == 121)
            {
            	// Both answers finish the activity; only the positive one saves the drawing first.
            	new AlertDialog.Builder(CADViewerDwgActivity.this)
    			.setTitle("询问")
    			.setMessage("文件已被修改，是否保存？")
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
    					TeighaDWGJni.saveDwg();
    					dialog.dismiss();
    					finish();
    				}
    			})
    			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
    					dialog.dismiss();
    					finish();
    				}
    			}).show();            	
            }
            else if (msg.arg1 == 122)
            {
            	TeighaDWGJni.crossEnd();
            	mView.requestRender();
            }
            else
            {
                mView.onLoad();
            }
        }
    };

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
    
    /**
     * Native resources are released only when the activity is finishing, so a destroy for
     * recreation leaves them open. mView is still null if FileTask never reached previewCAD.
     */
    protected void onDestroy() {
		super.onDestroy();
		if (this.isFinishing() && mView != null) {
			mView.onDestroy();
			TeighaDWGJni.close();
			TeighaDWGJni.finit();
		}
    }

    @Override 
    public void finalize()
    {   
    }

	/**
	 * Receives each event after onTouchEvent has handled it, so mTouchMode already reflects the
	 * current DOWN when these callbacks run.
	 */
	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        MyGestureListener(Context context) {
            super();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {	                
            // Delete tool: one confirmed tap ends the tool whether or not it hits. markDel returns
            // the mark's index, or a negative value when nothing was hit. On a hit a redraw is
            // requested, and in cloud mode the index is also posted to the delete service.
            if(mTouchMode == MARK_DEL){
            	mTouchMode = NONE;
            	mnClickTimes = 0;
            	mMarkDelBtn.setSelected(false);
            	
                int ret = TeighaDWGJni.markDel(e.getX(), e.getY());
                if (ret >= 0)
                {
                	if(mnViewMode == 2)
                		delMarkInfo(ret);
                	
                    Message msg = Message.obtain();
                    msg.arg1 = 120;
                    mPdHandler.sendMessage(msg);
                }
            	else
            	{
            		Toast msg1 = Toast.makeText(getApplicationContext(), "没有选中标注实体！", Toast.LENGTH_SHORT);
                	msg1.show();
            	}
            }
            else if(mTouchMode == CALC_LENGTH){
            	mnClickTimes = mnClickTimes + 1;
            	if (mnClickTimes == 1){
            		TeighaDWGJni.crossFirst(e.getX(), e.getY());
            		Toast msg = Toast.makeText(getApplicationContext(), "请指定第二点位置", Toast.LENGTH_SHORT);
                    msg.show();
            	}
            	else{
            		float x1 = e.getX();
            		float y1 = e.getY();
                	TeighaDWGJni.crossNext(x1, y1);
                	mTouchMode = NONE;
                	mnClickTimes = 0;
                	mCalcLength.setSelected(false);
                	double length = TeighaDWGJni.calcLength(x1, y1);
                	String str = String.format("两点之间的长度为：%.2f",length);
                	Toast msg = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG);
                	msg.show();
            	}
            }
            else if(mTouchMode == CALC_AREA){
            	mnClickTimes = mnClickTimes + 1;
            	if (mnClickTimes == 1){
            		TeighaDWGJni.crossFirst(e.getX(), e.getY());
            		Toast msg = Toast.makeText(getApplicationContext(), "请指定下一个点位置，双击结束", Toast.LENGTH_SHORT);
                    msg.show();
            	}
            	else{
            		TeighaDWGJni.crossNext(e.getX(), e.getY());
            	}
            }
            else if (mTouchMode == MARK_TEXT && mnViewMode == 1)
            {
                mnClickTimes = mnClickTimes + 1;
            	if (mnClickTimes == 1){
                    float x1 = e.getX();
                    float y1 = e.getY();
            		TeighaDWGJni.markCross(x1, y1);
                	TeighaDWGJni.markTextFirst(x1, y1);
                	
                    Toast msg = Toast.makeText(getApplicationContext(), "请指定信息显示位置", Toast.LENGTH_SHORT);
                    msg.show();
            	}
            	else{
                    final float x1 = e.getX();
                    final float y1 = e.getY();
                    mTouchMode = NONE;
                    mnClickTimes = 0;
                    mMarkTextBtn.setSelected(false);
        			TeighaDWGJni.markCross(x1, y1);
                    final EditText pMarkText = new EditText(CADViewerDwgActivity.this);
                    new AlertDialog.Builder(CADViewerDwgActivity.this)
                        .setTitle("文字标注")
                        .setView(pMarkText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {                   
                            public void onClick(DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
                                String text = pMarkText.getText().toString();
                                
                                // Only non-empty text creates a mark and sets mbModify. Empty
                                // input still clears the crosses and requests a redraw.
                                if(!text.isEmpty()) {   
                                	WindowManager manager = getWindowManager();
                                	DisplayMetrics outMetrics = new DisplayMetrics();
                                	manager.getDefaultDisplay().getMetrics(outMetrics);
                                	float fHeight = outMetrics.heightPixels;

                                	TeighaDWGJni.markTextSecond(text, x1, y1, fHeight);
                        			mbModify = true;
                                }
                    			TeighaDWGJni.markCrossClear();            			
                                Message msg = Message.obtain();
                                msg.arg1 = 120;
                                mPdHandler.sendMessage(msg);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()  {
                        public void onClick(DialogInterface dialog, int which)  {
                            Tracker.onClick(dialog, which);
                			// Cancel clears the crosses but sends no redraw message.
                			TeighaDWGJni.markCrossClear();
                            dialog.dismiss();
                        }
                    }).show(); 
                }            
            }
            else if (mTouchMode == MARK_TEXT && mnViewMode == 2)
            {
                mnClickTimes = mnClickTimes + 1;
            	if (mnClickTimes == 1)
            	{
                    cloudX1 = e.getX();
                    cloudY1 = e.getY();
                    TeighaDWGJni.markCross(cloudX1, cloudY1);
            		
                    Toast msg = Toast.makeText(getApplicationContext(), "请指定云线第二点位置", Toast.LENGTH_SHORT);
                    msg.show();
            	}
            	else if (mnClickTimes == 2)
            	{
                    cloudX2 = e.getX();
                    cloudY2 = e.getY();
                    TeighaDWGJni.markCross(cloudX2, cloudY2);
                	
                    Toast msg = Toast.makeText(getApplicationContext(), "请指定批注文字位置", Toast.LENGTH_SHORT);
                    msg.show();
            	}
            	else
            	{
                    final float x1 = e.getX();
                    final float y1 = e.getY();
                    mTouchMode = NONE;
                    mnClickTimes = 0;
                    mMarkTextBtn.setSelected(false);
        			TeighaDWGJni.markCross(x1, y1);
        			
                    final EditText pMarkText = new EditText(CADViewerDwgActivity.this);
                    new AlertDialog.Builder(CADViewerDwgActivity.this)
                        .setTitle("文字标注")
                        .setView(pMarkText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
                                String text = pMarkText.getText().toString();
                                
                                if(!text.isEmpty()) {
                                	WindowManager manager = getWindowManager();
                            		DisplayMetrics outMetrics = new DisplayMetrics();
                                	manager.getDefaultDisplay().getMetrics(outMetrics);
                                	float fHeight = outMetrics.heightPixels;
                                	
                    				// The native call returns a string for the new mark.
                    				// saveMarkInfo posts that string with the text, and
                    				// getAllMarkInfo later replays it through markCloudTextByInfo.
                    				// mbModify is not set here, so cloud marks never trigger the
                    				// save prompt.
                    				String detailInfo = TeighaDWGJni.markCloudText(text, cloudX1, cloudY1, cloudX2, cloudY2,
                    						cloudX2, cloudY2, x1, y1, 0, -1, 11, fHeight);
                    				saveMarkInfo(text, detailInfo);
                    				Toast msg = Toast.makeText(getApplicationContext(), detailInfo, Toast.LENGTH_SHORT);
                                    msg.show();
                                }
                    			TeighaDWGJni.markCrossClear();            			
                                Message msg = Message.obtain();
                                msg.arg1 = 120;
                                mPdHandler.sendMessage(msg);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()   {
                        public void onClick(DialogInterface dialog, int which)   {
                            Tracker.onClick(dialog, which);
                			TeighaDWGJni.markCrossClear();
                            dialog.dismiss();
                        }
                    }).show();      
                }
            }
            else
            {
        		// Any confirmed single tap outside the tap tools toggles full screen by hiding or
        		// showing the bars.
        		if (isFullScreen)
        		{
        			isFullScreen = false;
        			showHideTitleBar(true);                    		
        		}
        		else
        		{
        			isFullScreen = true;
        			showHideTitleBar(false);	
        		}
        		mnClickTimes = 0;
            }
            
            // This false return becomes onTouchEvent's result, because onTouchEvent returns the
            // detector's value.
            return false;
        }
        
        @Override
        public boolean onDoubleTapEvent (MotionEvent e) {
        	// Closing the area outline: the tap's point becomes the last vertex and the native
        	// area is shown. onDoubleTapEvent also fires for the MOVE and UP of that tap, but
        	// mTouchMode is NONE by then, so the area is computed once.
        	if(mTouchMode == CALC_AREA)
        	{
        		float x1 = e.getX();
        		float y1 = e.getY();
        		mCalcArea.setSelected(false);
            	TeighaDWGJni.crossClosed(x1, y1);
        		double area = TeighaDWGJni.calcArea(0, 0);
        		
            	String str = String.format("所选区域面积为：%.2f",area);
            	Toast msg = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG);
            	msg.show();
        	}
        	// A double tap held down orbits (set in onTouchEvent); it ends when the finger lifts.
        	if (mTouchMode != ORBIT)
        		mTouchMode = NONE;
        	mnClickTimes = 0;
            return false;
        }
	}

	/**
	 * Dismisses the opening dialog created in previewCAD, so previewCAD must have run first.
	 */
	public void CloseWaitDlg()
    {
    	mPd.dismiss();
    }
	/**
	 * mProDlg stays null until a layout is picked from the layout dialog.
	 */
	public void CloseProcessDlg()
	{
		if (mProDlg != null)
			mProDlg.dismiss();
	}

	/**
	 * Must run after a successful open, because it reads the layouts, the current layout, the
	 * render mode and the layers from the open document. mData is filled before the adapter that
	 * reads it is attached.
	 */
	private void setToolbars(){
		msLayouts = TeighaDWGJni.viewGetLayouts();
		mnCurrentLayout = TeighaDWGJni.viewGetCurrLayout();
		mnCurrentView = TeighaDWGJni.viewGetRenderMode();
		mData = getLayerNames();
		adapterLayer = new LayerAdapter(this);
		mLayerList.setAdapter(adapterLayer);
	}
	
	public class LayerAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LayerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        
        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Rows are recycled, so the icon's selection is set both ways from mData: state "1"
         * selects it, and any other value clears it.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.toolbar_layers_item, null);
            
            TextView tv = convertView.findViewById(R.id.layerNameLbl);
            tv.setText((String) mData.get(position).get("layerName"));
            
            ImageView iv = convertView.findViewById(R.id.layerState);
            String strLayerState = (String) mData.get(position).get("layerState");
            if (strLayerState.equals("1"))
            	iv.setSelected(true);
            else
            	iv.setSelected(false);
            
            return convertView;
       }    
	}
	
	/**
	 * Calls viewGetLayer once per layer until it returns an empty string. Each result has the form
	 * "name#state", so "Walls#1" gives the name Walls and the state "1". A null first result gives
	 * an empty list.
	 */
	private List<Map<String, Object>> getLayerNames() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		String strLayerInfo;
		String[] a;
		strLayerInfo = TeighaDWGJni.viewGetLayer();
		if (strLayerInfo == null)
			return list;
		while(strLayerInfo.length() > 0){
	        a = strLayerInfo.split("#");  
	        String strLayerName = a[0];
	        String strLayerState = a[1];
			Map<String, Object> map = new HashMap<String, Object>();
    		map.put("layerName", strLayerName);
    		map.put("layerState", strLayerState);
    		list.add(map);
			strLayerInfo = TeighaDWGJni.viewGetLayer();
		}
		return list;
	}
	
	/**
	 * Runs on the UI thread after the file opens. The mark and measure listeners rely on
	 * mnViewMode matching the layout that previewCAD inflated.
	 */
	private void setListener(){
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
    			// With unsaved local marks, the back button posts 121 so the handler asks whether
    			// to save; otherwise it finishes at once.
    			if(mbModify)
    			{
                    Message msg = Message.obtain();
                    msg.arg1 = 121;
                    mPdHandler.sendMessage(msg);      				
    			}
    			else
    				finish();
            }
        });
        
        openWithOther.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(mFile));
				String type = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(
								MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
				if (type == null) {
					type = "image/*";
				}
				intent.setDataAndType(uri, type);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(CADViewerDwgActivity.this, R.string.no_application_to_open,
							Toast.LENGTH_SHORT).show();
				}
            }
        });
		
        mfullBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
            	// zoom full
            	TeighaDWGJni.viewExtent();
            }
        });
        
        mRegenBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
            	// regen
            	TeighaDWGJni.viewRegen();
            }
        });

        mLayerMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                if(mLayerMain.isSelected())
                {
                	mLayerLayout.setVisibility(View.GONE);
                	mLayerMain.setSelected(false);
                }
                else
                {
                	mLayerLayout.setVisibility(View.VISIBLE);
                	mLayerMain.setSelected(true);
                }            	
            }
        });
        
        // Toggles the row's icon and the native layer by name, passing 1 when the icon is now
        // selected and 0 when it is cleared, then writes the new state into mData. Without that
        // write, a recycled row would redraw the old state.
        mLayerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent,android.view.View view,int position,long id){
                Tracker.onItemClick(parent, view, position, id);
        		TextView tView = view.findViewById(R.id.layerNameLbl);
        		String strName = tView.getText().toString();
        		ImageView iv = view.findViewById(R.id.layerState);
        		if (iv.isSelected())
        		{
        			iv.setSelected(false);
        			TeighaDWGJni.viewSetLayer(strName,0);
				}
        		else
        		{
        			iv.setSelected(true);
        			TeighaDWGJni.viewSetLayer(strName,1);
        		}
        		mData.get(position).put("layerState", iv.isSelected() ? "1" : "0");
        	}
        });
        
        mLayoutMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                // StringTokenizer drops empty pieces, so "Model|Layout1" gives two choices and a
                // doubled '|' adds none. The initially checked item is mnCurrentLayout.
                StringTokenizer st = new StringTokenizer(msLayouts, "|");
                String[] strAyLayouts = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                	strAyLayouts[i] = st.nextToken();
                	i++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CADViewerDwgActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_info)
                		.setSingleChoiceItems(strAyLayouts, mnCurrentLayout,
                				new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        Tracker.onClick(dialog, which);
										mnCurrentLayout = which;
                                        dialog.dismiss();
                                        // switch
                                        mProDlg = ProgressDialog.show(CADViewerDwgActivity.this,
                                                "", "正在切换...", true, false);
                                        TeighaDWGJni.viewSetLayout(mnCurrentLayout);
                                        mView.ReRendererView();
                                    }
                                })
                		.setNegativeButton(R.string.ask_cancel, null).show();
            }
        });   
        
        mViewModeMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
            	String[] strReaderModes = getResources()
                        .getStringArray(R.array.viewmode_items);
            	// The chosen position in viewmode_items is passed on as the render mode number,
            	// and it is remembered as the checked item for the next time the dialog opens.
            	new AlertDialog.Builder(CADViewerDwgActivity.this)
				.setSingleChoiceItems(strReaderModes, mnCurrentView,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
								mnCurrentView = which;
								dialog.dismiss();
								// 切换视图
								TeighaDWGJni.viewSetRenderMode(mnCurrentView);
							}
						}).setNegativeButton(R.string.ask_cancel, null).show();
            }
        });
        
        // Cloud mode has no pen or save button; its marks go to the services instead of into the
        // drawing file.
        if (mnViewMode == 2)//Cloud Mark
        {
        	mMarkTextBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                	mTouchMode = MARK_TEXT;
                	mnClickTimes = 0;
                	mMarkTextBtn.setSelected(true);
                	mMarkDelBtn.setSelected(false);
                	
                	// The current user and colour go to the native layer each time a mark tool is
                	// picked, before any mark is drawn.
                	TeighaDWGJni.markSetInfo(msMarkUser, mnMarkColor);
                	
                    Toast msg = Toast.makeText(getApplicationContext(), "请指定云线第一点位置", Toast.LENGTH_SHORT);
                    msg.show();
                }
        	});
        	
        	mMarkDelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                	mTouchMode = MARK_DEL;
                	mnClickTimes = 0;
                	mMarkTextBtn.setSelected(false);
                	mMarkDelBtn.setSelected(true);
                }
        	});
        }        
        else if (mnViewMode == 1)//Mark
        {
        	// The pen tool is armed for one stroke: the next DOWN starts it, and the following UP
        	// ends it and turns the tool off.
        	mMarkPenBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                	mTouchMode = MARK_PEN;
                	mnClickTimes = 0;
                	mMarkTextBtn.setSelected(false);
                	mMarkPenBtn.setSelected(true);
                	mMarkDelBtn.setSelected(false);
                	
                	TeighaDWGJni.markSetInfo(msMarkUser, mnMarkColor);
                }
        	});
        	
        	mMarkTextBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                	mTouchMode = MARK_TEXT;
                	mnClickTimes = 0;
                	mMarkPenBtn.setSelected(false);
                	mMarkTextBtn.setSelected(true);
                	mMarkDelBtn.setSelected(false);
                	
                	TeighaDWGJni.markSetInfo(msMarkUser, mnMarkColor);
                	
                    Toast msg = Toast.makeText(getApplicationContext(), "请指定标注位置", Toast.LENGTH_SHORT);
                    msg.show();
                }
        	});
        	
        	mMarkDelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                	mTouchMode = MARK_DEL;
                	mnClickTimes = 0;
                	mMarkPenBtn.setSelected(false);
                	mMarkTextBtn.setSelected(false);
                	mMarkDelBtn.setSelected(true);
                }
        	});

        	mSaveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                	// Only a successful save shows the confirmation, and mbModify clears when its
                	// OK is pressed; a failed save shows nothing.
                	if(TeighaDWGJni.saveDwg())
                	{ 
            			AlertDialog.Builder dialog = new AlertDialog.Builder(CADViewerDwgActivity.this);
                        dialog.setTitle(R.string.ask_notice)
                            .setMessage(R.string.mes_saveok)
                            .setNeutralButton(R.string.ask_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Tracker.onClick(dialog, which);
								mbModify = false;
                                }
                            }).show();
                	}
                }
        	});
        }
        else	//Normal View Mode
        {
        	mCalcLength.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                    mTouchMode = CALC_LENGTH;
                    mnClickTimes = 0;
                    mCalcArea.setSelected(false);
                	mCalcLength.setSelected(true);
                	
                    Toast msg = Toast.makeText(getApplicationContext(), "请指定第一点位置", Toast.LENGTH_SHORT);
                    msg.show();
                }
        	});
        	mCalcArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                    mTouchMode = CALC_AREA;
                    mnClickTimes = 0;
                	mCalcLength.setSelected(false);
                    mCalcArea.setSelected(true);
                    
                    Toast msg = Toast.makeText(getApplicationContext(), "请指定第一点位置", Toast.LENGTH_SHORT);
                    msg.show();
                }
        	});
        }
	}
    
    /**
     * Distance between the first two pointers, so (0,0) and (30,40) give 50. Callers use it only
     * while at least two pointers are down.
     */
    private float spacing(MotionEvent event)
	{
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Fills the given point in place, so (0,0) and (30,40) give (15,20).
     */
    private void midPoint(PointF point, MotionEvent event)
	{
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the line from the second pointer to the first, in the range -180 to 180;
     * with pointer 1 at (0,0) and pointer 0 at (10,10) it is 45.
     */
    private float rotation(MotionEvent event)
	{
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        
        return (float)Math.toDegrees(radians);
    }

    public void saveMarkInfo(String text, String detailInfo)
	{
		// JSONObject.quote escapes both strings, so the text a"b is sent as "a\"b" inside the
		// body.
		postMarkInfo(msAddMarkUrl, "{\"text\":" + JSONObject.quote(text) + ",\"info\":" + JSONObject.quote(detailInfo) + "}");
	}

    /**
     * Blocking, so it must run off the UI thread, as previewCAD's worker does. Each stored mark is
     * replayed in list order with the screen height. Any failure, whether network, a non-2xx
     * status or bad JSON, stops the loop and shows a toast, and the marks already drawn stay.
     */
    public void getAllMarkInfo()
	{
		WindowManager manager = getWindowManager();
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	manager.getDefaultDisplay().getMetrics(outMetrics);
    	
		// ViewMarkUrl lists the marks as [{"text":..., "info":...}, ...] in the order they were added
		try (Response response = mHttpClient.newCall(new Request.Builder().url(msViewMarkUrl).build()).execute()) {
			if (!response.isSuccessful())
				throw new IOException("HTTP " + response.code());
			JSONArray marks = new JSONArray(response.body().string());
			for (int i = 0; i < marks.length(); i++)
				TeighaDWGJni.markCloudTextByInfo(marks.getJSONObject(i).getString("text"),
						marks.getJSONObject(i).getString("info"), 1000, outMetrics.heightPixels);
		} catch (Exception e) {
			showMarkError(e);
		}
	}
    
	public void delMarkInfo(int nIndex)
	{
		// The index is the one markDel returned for the removed mark.
		postMarkInfo(msDelMarkUrl, "{\"index\":" + nIndex + "}");
	}

	/** Posts a mark change off the main thread; a failed request shows a toast. */
	private void postMarkInfo(String url, String json)
	{
		try {
			Request request = new Request.Builder().url(url)
					.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
			// enqueue returns at once. Because onCreate limits the dispatcher to one request,
			// queued posts run one at a time in call order. The callbacks run on an OkHttp thread,
			// which is why errors go through showMarkError.
			mHttpClient.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, IOException e) {
					showMarkError(e);
				}

				public void onResponse(Call call, Response response) {
					// Closing the response first is fine here, because only the status code is
					// read afterwards.
					response.close();
					if (!response.isSuccessful())
						showMarkError(new IOException("HTTP " + response.code()));
				}
			});
		} catch (RuntimeException e) {	// no or a malformed URL
			showMarkError(e);
		}
	}

	/**
	 * Posts the toast to the UI thread, so both the open worker and the OkHttp callbacks can call
	 * it.
	 */
	private void showMarkError(final Exception e)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), "批注同步失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Handles raw events first and then hands every event to the gesture detector, so the tap
		// callbacks see the mode set here.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
    		case MotionEvent.ACTION_DOWN: {

    			long now = System.currentTimeMillis();
    			mTouchStart.set(event.getX(), event.getY());
    			// The pen tool starts a stroke, and the tap tools ignore DOWN. Otherwise, a DOWN
    			// within 250 ms of the previous drag or pen DOWN starts ORBIT, provided the mode
    			// is idle and the view can rotate: DOWNs at 1000 ms and 1200 ms orbit, while 1000
    			// ms and 1300 ms drag.
    			if (mTouchMode == MARK_PEN) {    // mark
					TeighaDWGJni.penDown(event.getX(), event.getY());
	    			mTouchLastEvent = null;
					mTouchLastTime = now;
				} else if (mTouchMode == MARK_TEXT ||
    						mTouchMode == MARK_DEL ||
    						mTouchMode == CALC_LENGTH ||
    						mTouchMode == CALC_AREA) {
					// No Action
				} else if ((now - mTouchLastTime) < 250 && mTouchMode == NONE
						&& TeighaDWGJni.viewCanRotate()) {
					mTouchMode = ORBIT;
					// -1 makes the next gap huge, so a third quick tap drags instead of orbiting
					// again.
					mTouchLastTime = -1;
	    			mTouchLastEvent = null;
				} else {
					mTouchMode = DRAG;
					mTouchLastTime = now;
	    			mTouchLastEvent = null;
				}
				
    			break;
    		}
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_POINTER_UP: {
    			// UP ends a pen stroke, turns the pen tool off and marks the drawing modified.
    			// Gesture modes return to NONE, while the tap tools stay armed across the lifts
    			// between their taps. A second finger lifting also counts, so lifting one finger
    			// of a pinch ends the zoom.
    			if (mTouchMode == MARK_PEN){
					TeighaDWGJni.penUp(event.getX(), event.getY());
					mTouchMode = NONE;
					mMarkPenBtn.setSelected(false);
					mbModify = true;
                    Message msg = Message.obtain();
                    msg.arg1 = 120;
                    mPdHandler.sendMessage(msg);
    			}else if(mTouchMode != MARK_TEXT &&
    					 mTouchMode != MARK_DEL &&
    					 mTouchMode != CALC_LENGTH &&
    					 mTouchMode != CALC_AREA ){
    				mTouchMode = NONE;
    			}
    			mTouchLastEvent = null;
    			break;
    		}
    		case MotionEvent.ACTION_POINTER_DOWN: {
    			// A second finger switches to ZOOM whatever the current mode, as long as the
    			// fingers are over 10 px apart; this also keeps the later scale ratio from
    			// dividing by a tiny distance.
    			mTouchOldDist = spacing(event);
    			if (mTouchOldDist > 10f) {
                    midPoint(mTouchMid, event);
                    mTouchMode = ZOOM;
    			}
    			// Stored only so the MOVE case knows a multi-finger gesture began; the reference
    			// angle for rotation is taken at the same time.
    			mTouchLastEvent = new float[4];
    			mTouchLastEvent[0] = event.getX(0);
    			mTouchLastEvent[1] = event.getX(1);
    			mTouchLastEvent[2] = event.getY(0);
    			mTouchLastEvent[3] = event.getY(1);
                mTouchOldRot = rotation(event);
    			break;
    		}
    		case MotionEvent.ACTION_MOVE:
    			// DRAG sends the increment since the last MOVE: with the start at (100,100), a
    			// move to (130,90) translates by (30,-10) and moves the start there.
    			if (mTouchMode == DRAG) {
    				float dx = event.getX() - mTouchStart.x;
    				float dy = event.getY() - mTouchStart.y;
    				TeighaDWGJni.viewTranslate(dx, dy);
    				mTouchStart.x += dx;
    				mTouchStart.y += dy;
    			} else if (mTouchMode == ORBIT) {
    				// ORBIT converts the increment to density-independent pixels, halves it and
    				// treats the result as degrees, so 90 px on a density 3 screen is 15 degrees,
    				// about 0.262 radians.
    				float dx = event.getX() - mTouchStart.x;
    				float dy = event.getY() - mTouchStart.y;
    		        DisplayMetrics displayMetrics = new DisplayMetrics();
    		        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    		        float density = displayMetrics.density;
    				float midx = (float)Math.toRadians(dx / density / 2.0f);
    				float midy = (float)Math.toRadians(dy / density / 2.0f);
    				TeighaDWGJni.viewOrbit(midx, midy);
    				mTouchStart.x += dx;
    				mTouchStart.y += dy;
    			} else if (mTouchMode == ZOOM) {
    				// ZOOM scales by the ratio to the previous spacing, so going from 200 px to
    				// 250 px scales by 1.25 and 250 becomes the new base. Spacings of 10 px or
    				// less are skipped.
    				float newDist = spacing(event);
    				if (newDist > 10f) {
    					float scale = newDist / mTouchOldDist;
    					TeighaDWGJni.viewScale(scale);
    					mTouchOldDist = newDist;
    				}
    			} else if (mTouchMode == MARK_PEN) {
    				TeighaDWGJni.penMove(event.getX(), event.getY());
    			}
    			// With three fingers down, the change in the angle between the first two pointers
    			// rotates the view; 30 degrees becomes about 0.524 radians. The base angle updates
    			// even when the view cannot rotate.
    			if (mTouchLastEvent != null && event.getPointerCount() == 3) {
                    float newRot = rotation(event);
                    float r = newRot - mTouchOldRot;
                    if (TeighaDWGJni.viewCanRotate())
                    	TeighaDWGJni.viewRotate((float)Math.toRadians(r));
                    mTouchOldRot = newRot;
    			}
    			break;
    	}
    	return mGestureDetector.onTouchEvent(event);
    }

    /**
     * getIdentifier returns 0 when the app's package has no resource of that type and name; the
     * methods below differ only in the type they ask for.
     */
    public static int getLayoutResIDByName(Context ctx, String name) {
        Resources res = ctx.getResources();
        int id = res.getIdentifier(name, "layout", ctx.getPackageName());
        return id;
    }

    public static int getIdResIDByName(Context ctx, String name) {
        Resources res = ctx.getResources();
        int id = res.getIdentifier(name, "id", ctx.getPackageName());
        return id;
    }

    public static int getStringResIDByName(Context ctx, String name) {
        Resources res = ctx.getResources();
        int id = res.getIdentifier(name, "string", ctx.getPackageName());
        return id;
    }

    public static int getDrawableResIDByName(Context ctx, String name) {
        Resources res = ctx.getResources();
        int id = res.getIdentifier(name, "drawable", ctx.getPackageName());
        return id;
    }

    public static int getRawResIDByName(Context ctx, String name) {
        Resources res = ctx.getResources();
        int id = res.getIdentifier(name, "raw", ctx.getPackageName());
        return id;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to Tracker before normal dispatch, which then reaches the views and
        // onTouchEvent.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Resolves the launching Uri to a file off the UI thread, then fills mFile and sFileName and
     * runs previewCAD.
     */
    class FileTask extends AsyncTask<Uri, File, File> {

        ProgressDialog mPd;
        WeakReference<Activity> weakActivity;
        public FileTask(Activity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected File doInBackground(Uri... params) {
            // Returns null when there is no Uri, when the activity is gone, or when the resolved
            // or copied file does not exist. FileUtil.getFile is tried first, and copyFromUri only
            // when that gives null.
            Activity activity = weakActivity.get();
            if (params.length == 0 || activity == null)
                return null;
            Uri uri = params[0];
            File file = FileUtil.getFile(activity, uri);
            if (file == null)
                file = CADViewerUtils.copyFromUri(activity, uri);
            if (file != null && !file.exists())
                return null;
            return file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = weakActivity.get();
            if (activity == null)
                return;
            mPd = ProgressDialog.show(activity, "", activity.getString(R.string.mes_waiting), true, false);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            Activity activity = weakActivity.get();
            if (activity == null)
                return;
            if (mPd != null)
                mPd.dismiss();
            // A null result shows a toast and finishes the activity, so previewCAD never runs and
            // mView stays null.
            if (file == null) {
                Toast.makeText(activity, activity.getString(R.string.file_not_exist_hint), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            mFile = file.getAbsolutePath();
			sFileName = file.getName();
            NorravioCadUtils.get().notifyFileOpened(new File(mFile));
            previewCAD();
        }
    }
}
