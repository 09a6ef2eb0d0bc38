/*
 * Shows the game's levels as a paged grid of tiles drawn on a SurfaceView and turns taps, double
 * taps, long presses and flings into actions on those levels. A background ChooseLevelThread owns
 * the tile list and redraws the current page, while a Handler created with the view runs dialogs
 * and toasts on that Handler's looper thread. The SurfaceHolder is the lock for all state shared
 * by the two threads: mode, sizes, page, running flag and tile list. The mode must be set before
 * the surface reports its size, because setSurfaceSize rebuilds the tile list according to the
 * mode.
 */
package com.telviza.onedraw.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.telviza.onedraw.ChooseLevelActivity;
import com.telviza.onedraw.DownLoadActivity;
import com.telviza.onedraw.EditMapActivity;
import com.telviza.onedraw.MainGameActivity;
import com.telviza.onedraw.R;
import com.telviza.onedraw.http.AsyncHttpRequest;
import com.telviza.onedraw.http.HttpCallBackListener;
import com.telviza.onedraw.menuitem.LevelItem;
import com.telviza.onedraw.util.CONSTANTS;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Draws and hit-tests the level grid for one of the four MODE_ values and forwards surface and
 * touch callbacks to its single drawing thread.
 */
public class ChooseLevelView extends SurfaceView implements SurfaceHolder.Callback {
	public static final int MODE_INNER = 1;
	public static final int MODE_DOWNLOAD = 2;
	public static final int MODE_CUSTOM_EDIT = 3;
	public static final int MODE_CUSTOM_PLAY = 4; 
	/**
	 * Intent extra key that tells MainGameActivity which kind of level the LEVEL extra names.
	 */
	public static final String MODE_TAG = "MODE";
	
	private Context mContext = null;
	private ChooseLevelThread thread = null;
	
	private static final int HANDLER_MSG_WHAT_LONG_PRESS = 1;
	private static final int HANDLER_MSG_WHAT_NOT_VERIFIED = 2;
	
	/**
	 * Gesture callbacks post here from the UI event path, and the HTTP callbacks post here from
	 * AsyncHttpRequest. Dialogs and toasts therefore run on this Handler's looper rather than on
	 * the drawing thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case HANDLER_MSG_WHAT_LONG_PRESS:
					// A long press is reinterpreted by the current mode: delete a custom map,
					// delete a downloaded map, or upload a custom map. In MODE_INNER it does
					// nothing.
					if(thread.mMode == MODE_CUSTOM_EDIT){						
						final String filename = (String) msg.obj;
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion targets the custom map folder under the app's external
								// files dir. initMap then rebuilds the tiles, so the deleted map's
								// tile vanishes and the page index is clamped if the last page
								// emptied.
								File path = new File(mContext.getExternalFilesDir(
										 		null).getAbsolutePath() 
										 		+ ChooseLevelActivity.CUSTOM_MAP_DIR);
								File file = new File(path, filename);
								if(file.exists()) 
									file.delete();	
								// reset the level menu
								thread.initMap();
							}
						}).setNegativeButton("Cancel", null)
						.setTitle("Warning")
						.setCancelable(true)
						.setMessage("Are you sure to delete the Map!")
						.create().show();	
					}else if(thread.mMode == MODE_DOWNLOAD){
						// Same delete-and-rebuild flow, but in the downloaded map folder.
						final String filename = (String) msg.obj;
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								File path = new File(mContext.getExternalFilesDir(
										 		null).getAbsolutePath() 
										 		+ ChooseLevelActivity.DOWNLOAD_MAP_DIR);
								File file = new File(path, filename);
								if(file.exists()) 
									file.delete();	
								// reset the level menu
								thread.initMap();																
							}
						}).setNegativeButton("Cancel", null)
						.setTitle("Warning")
						.setCancelable(true)
						.setMessage("Are you sure to delete the Map!")
						.create().show();						
					}else if(thread.mMode == MODE_CUSTOM_PLAY){
						// Upload flow: the file name from the long-pressed tile is both the file
						// in the custom folder and the key of its verified flag.
						final String filename = (String) msg.obj;
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								File path = new File(mContext.getExternalFilesDir(
										 		null).getAbsolutePath() 
										 		+ ChooseLevelActivity.CUSTOM_MAP_DIR);
								File file = new File(path, filename);
								try {
									SharedPreferences sp = mContext.getSharedPreferences(
											"custom", Context.MODE_PRIVATE);
									// The flag lives in the "custom" preferences under the file
									// name and defaults to false. An unknown map is therefore
									// refused and a toast is shown through
									// HANDLER_MSG_WHAT_NOT_VERIFIED.
									boolean isVerified = sp.getBoolean(filename, false);
									if(!isVerified){
										Message msg = mHandler.obtainMessage(HANDLER_MSG_WHAT_NOT_VERIFIED, "Please Verify your map before upload");
										mHandler.sendMessage(msg);
										return;
									} else {
										byte[] buf;
										try (FileInputStream fis = new FileInputStream(file)) {
											// The whole file is read into one buffer sized by
											// available(), which becomes the request body.
											buf = new byte[fis.available()];
											fis.read(buf);
										}
										WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
										// The author parameter is the Wi-Fi MAC string reported by
										// WifiManager.
										String mac = wifiManager.getConnectionInfo().getMacAddress();
										
										Hashtable<String, String> params = new Hashtable<String, String>();
										params.put("author", mac);		
										
										// The response arrives through the listener. Every
										// outcome, whether success, bad status, parse failure or
										// transport error, is posted back to mHandler as a toast
										// message.
										AsyncHttpRequest.asyncHttpRequest("UploadMap?", params, 
												buf, new HttpCallBackListener() {
												@Override
												public void onComplete(byte[] res) {
													String response = new String(res);
													try {
														JSONObject jsonParser = (JSONObject) new JSONTokener(response).nextValue();
														// Only a "status" of "200" counts as success; any
														// other status, or an unparsable response, reports
														// failure.
														if(jsonParser.getString("status").equals("200")){
															Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_OK, "Upload Map Success");
															mHandler.sendMessage(msg);
														}else {
															Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED, "Upload Map Failed");
															mHandler.sendMessage(msg);
														}
														
													} catch (JSONException | ClassCastException e) {
														e.printStackTrace();
														Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED, "Upload Map Failed");
														mHandler.sendMessage(msg);
													}												
												}
												@Override
												public void onError(String errorMessage) {
													Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED, errorMessage);
													mHandler.sendMessage(msg);
												}
										});
									}
								}catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).setNegativeButton("Cancel", null)
						.setTitle("Warning")
						.setCancelable(true)
						.setMessage("Are you sure to upload the Map!")
						.create().show();						
					}
					break;
				case HANDLER_MSG_WHAT_NOT_VERIFIED:
					Toast.makeText(mContext, (String)(msg.obj), Toast.LENGTH_LONG).show();
					break;
				case CONSTANTS.HANDLER_WHAT_HTTP_OK: 
					Toast.makeText(mContext, (String)(msg.obj), Toast.LENGTH_LONG).show();
					break;
				case CONSTANTS.HANDLER_WHAT_HTTP_FAILED:
					Toast.makeText(mContext, (String)(msg.obj), Toast.LENGTH_LONG).show();
					break;
			}
			// Returning true marks every message as handled, including unknown what codes.
			return true;
			
		}
	});	
	
	/**
	 * Render loop and gesture handling for the tiles. Every method that touches shared fields
	 * synchronizes on mHolder, so drawing never sees a half-built tile list.
	 */
	public class ChooseLevelThread extends Thread{
		private Context mContext = null;
		private SurfaceHolder mHolder = null;
		private long mLastTime = 0;
		private long mCurrTime = 0;
		
		private int mWidth = 0;
		private int mHeight = 0;
		private int mInterX = 0;
		private int mInterY = 0;
		private int mGapX = 0;
		private int mGapY = 0;
		private boolean mRunning = false;
		private Bitmap mBackGround = null;
		/**
		 * Selects which source initMap reads and what a tap does. It is changed only through
		 * setMode.
		 */
		private int mMode = MODE_INNER;
		private int mTotalPages = 0;
		/**
		 * Zero-based index of the visible page. Each page shows tiles [mCurPage*20,
		 * mCurPage*20+20).
		 */
		private int mCurPage = 0;
		private class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
			
			@Override
			public void onLongPress(MotionEvent e) {
				int x = (int)e.getX();
				int y = (int)e.getY();
				
				// Only the 20 tiles of the visible page are hit-tested, because tiles on other
				// pages reuse the same screen rectangles. A "+" tile has no file, so it never
				// raises a delete or upload prompt.
				for(int i = mCurPage * 20; i < Math.min((mCurPage + 1) * 20, mItemList.size()); i++){
					if(mItemList.get(i).isTouched(x, y)){
						if(!mItemList.get(i).getLevelName().equals("+")){
							Message message =  mHandler.obtainMessage(HANDLER_MSG_WHAT_LONG_PRESS, 
									mItemList.get(i).getLevelName());
							mHandler.sendMessage(message);		
						}								
					}
				}				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				// A leftward fling faster than 100 px/s advances a page and a rightward one goes
				// back, both bounded by 0 and mTotalPages-1. Slower flings change nothing.
				if(velocityX < -100)
				{
					if(mCurPage + 1 < mTotalPages)
						mCurPage++;
				}
				else
				{
					if(velocityX> 100)
					{
						if(mCurPage > 0)
							mCurPage--;
					}					
				}
				
				return true;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				int x = (int) e.getX();
				int y = (int) e.getY();
				// A double tap only matters in MODE_CUSTOM_PLAY, where it opens the tapped map in
				// the editor instead of playing it.
				for(int i = mCurPage * 20; i < Math.min((mCurPage + 1) * 20, mItemList.size()); i++){
					if(mItemList.get(i).isTouched(x, y)){
						//custom edit
						if(mMode == MODE_CUSTOM_PLAY){
							Intent intent = new Intent(mContext,EditMapActivity.class);
							intent.putExtra("LEVEL", mItemList.get(i).getLevelName());
							mContext.startActivity(intent);
						}
					}
				}				
				return true;
			}
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int x = (int) e.getX();
				int y = (int) e.getY();
				
				// Reported only once the detector rules out a double tap, so one tile gets either
				// the play action or the edit action.
				for(int i = mCurPage * 20; i < Math.min((mCurPage + 1) * 20, mItemList.size()); i++){
					if(mItemList.get(i).isTouched(x, y)){
						//custom edit
						if(mMode == MODE_CUSTOM_EDIT){
						
							Intent intent = new Intent(mContext,EditMapActivity.class);
							intent.putExtra("LEVEL", mItemList.get(i).getLevelName());
							mContext.startActivity(intent);
						}						
						// inner mode
						else if(mMode == MODE_INNER){
							// locked is ignored
							if(!mItemList.get(i).isLocked()){
								Intent intent = new Intent(mContext,MainGameActivity.class);
								intent.putExtra(MODE_TAG, MODE_INNER);
								intent.putExtra("LEVEL", mItemList.get(i).getLevelName());
								mContext.startActivity(intent);	
							}
						}
						// custom mode
						else if(mMode == MODE_CUSTOM_PLAY){
							Intent intent = new Intent(mContext,MainGameActivity.class);
							intent.putExtra(MODE_TAG, MODE_CUSTOM_PLAY);
							intent.putExtra("LEVEL", mItemList.get(i).getLevelName());
							mContext.startActivity(intent);							
						}else if(mMode == MODE_DOWNLOAD){
							// click the '+' to download more maps
							if(mItemList.get(i).getLevelName().equals("+")){
								Intent intent = new Intent(mContext, DownLoadActivity.class);
								mContext.startActivity(intent);
							}else{
								Intent intent = new Intent(mContext,MainGameActivity.class);
								intent.putExtra(MODE_TAG, MODE_DOWNLOAD);
								intent.putExtra("LEVEL", mItemList.get(i).getLevelName());
								mContext.startActivity(intent);	
							}
						}
						// Stops at the first tile hit, so at most one activity starts per tap.
						break;
					}	
				}
				return true;
			}
			
		}
		
		/**
		 * Fed only from onTouchEvent while holding mHolder, so the listener's reads of mItemList
		 * and mCurPage see a consistent list.
		 */
		private GestureDetector mGestureDetector = new GestureDetector(new MyGestureListener());
		/***
		 * level items, laid out on pages of 5 x 4 grids
		 */
		private List<LevelItem> mItemList = null;
		/**
		 * Receives the outer view's handler through the constructor. Thread-side messages
		 * therefore reach the same handleMessage switch.
		 */
		private Handler mHandler = null;
		public ChooseLevelThread(Context context, SurfaceHolder holder, Handler hd){
			this.mContext = context;
			this.mHolder = holder;
			mHandler = hd;
		}
		
		public void setMode(int mode){
			synchronized (mHolder) {
				this.mMode = mode;
			}
		}
		
		/**
		 * Rebuilds the tile list from the source chosen by mMode, then assigns each tile its grid
		 * rectangle and lock state and recomputes the page count. It reads mInterX/mInterY, so it
		 * must run after setSurfaceSize has set them.
		 */
		private void initMap(){
			synchronized (mHolder) {
				mItemList = new ArrayList<LevelItem>();
				mTotalPages = 0;
				// Built-in levels are the asset names under "level", ordered by
				// CONSTANTS.StringComparator. An asset listing failure leaves the list empty.
				if(mMode == MODE_INNER){
					try {
						String [] levels = mContext.getAssets().list("level");						
						Arrays.sort(levels, new CONSTANTS.StringComparator());						
						for(int i = 0; i < levels.length; i++){
							LevelItem item = new LevelItem(levels[i]);						
							mItemList.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(mMode == MODE_DOWNLOAD){
					// Downloaded maps get their verified flag from the "upload" preferences, keyed
					// by file name.
					String path = mContext.getExternalFilesDir(null) + ChooseLevelActivity.DOWNLOAD_MAP_DIR;
					File dirFile = new File(path);
					if( dirFile.exists() && dirFile.isDirectory()){
						String [] files = dirFile.list();
						Arrays.sort(files, new CONSTANTS.StringComparator());							
						if(files != null){
							for(int i = 0; i < files.length; i++){
								LevelItem item = new LevelItem(files[i]);
								SharedPreferences sp = mContext.getSharedPreferences("upload", Context.MODE_PRIVATE);
								boolean isVerify = sp.getBoolean(files[i], false);
								item.setVerified(isVerify);
								mItemList.add(item);
							}
						}
					}
					// A trailing "+" tile is always added here, even when the folder is missing,
					// so the list never ends up empty. A tap on it opens DownLoadActivity.
					mItemList.add(new LevelItem("+"));
				}else if(mMode == MODE_CUSTOM_EDIT){
					String path = mContext.getExternalFilesDir(null) + ChooseLevelActivity.CUSTOM_MAP_DIR;
					File dirFile = new File(path);
					if( dirFile.exists() && dirFile.isDirectory()){
						String [] files = dirFile.list();
						Arrays.sort(files, new CONSTANTS.StringComparator());							
						if(files != null){
							for(int i = 0; i < files.length; i++){
								LevelItem item = new LevelItem(files[i]);
								mItemList.add(item);
							}
						}
					}
					// In edit mode the trailing "+" tile is passed to EditMapActivity as the LEVEL
					// name when tapped. Play mode adds no such tile.
					mItemList.add(new LevelItem("+"));
				}else if(mMode == MODE_CUSTOM_PLAY){
					String path = mContext.getExternalFilesDir(null) + ChooseLevelActivity.CUSTOM_MAP_DIR;
					File dirFile = new File(path);
					if( dirFile.exists() && dirFile.isDirectory()){
						String [] files = dirFile.list();
						Arrays.sort(files, new CONSTANTS.StringComparator());							
						if(files != null){
							for(int i = 0; i < files.length; i++){
								LevelItem item = new LevelItem(files[i]);
								SharedPreferences sp = mContext.getSharedPreferences("custom", Context.MODE_PRIVATE);
								boolean isVerify = sp.getBoolean(files[i], false);
								item.setVerified(isVerify);
								mItemList.add(item);
							}
						}
					}
				}
				// "passed" counts cleared built-in levels and defaults to 0. It is used below only
				// to lock MODE_INNER tiles.
				SharedPreferences sp = mContext.getSharedPreferences("prefs",Context.MODE_PRIVATE);
				int passed = sp.getInt("passed", 0);
				
				//init each item, page by page
				int levelCounter = 0;
				// Each pass of the outer loop lays out one page of 5 rows by 4 columns. When the
				// list runs out, continue outside re-tests the while condition, which then fails
				// and ends the layout.
				outside:
				while(levelCounter < mItemList.size()){
					for(int i = 0; i < 5; i++){
						for(int j = 0; j < 4; j++){						
							if(levelCounter >= mItemList.size())
								continue outside;						
							// Column j starts at mInterX*j + (j+1)*mGapX. For a width of 1000,
							// mInterX=200 and mGapX=40, so column 3 spans x=760..960. Rows follow
							// the same rule with mInterY and mGapY.
							mItemList.get(levelCounter).setSize(
									mInterX * j + (j + 1) * mGapX, 
									mInterY * i + (i + 1) * mGapY,
									mInterX, mInterY);
							//set locked item
							if(mMode == MODE_INNER){
								// A tile is locked when its index exceeds passed. With passed=2,
								// tiles 0, 1 and 2 are playable and tile 3 onward is locked.
								if(levelCounter > passed){
									mItemList.get(levelCounter).setLocked(true, mContext);
								}
							}
							levelCounter++;
						}
					}
				}
				// Ceiling of size/20. For example, 21 tiles give 1 + 1 = 2 pages and 20 tiles give
				// exactly 1.
				mTotalPages = mItemList.size() / 20 + (mItemList.size() % 20 == 0 ? 0 : 1);
				// Keeps the visible page valid after the list shrinks. With 0 pages the index
				// would become -1, so it is floored to 0.
				if(mCurPage >= mTotalPages)
				{					
					mCurPage = mTotalPages - 1;
					mCurPage = mCurPage < 0 ? 0 : mCurPage;
				}
			}			
		}
		
		public void onTouchEvent(MotionEvent event) {
			synchronized (mHolder) {
				mGestureDetector.onTouchEvent(event);
			}
		}		
		public void setSurfaceSize(int width, int height){
			synchronized (mHolder) {
				this.mWidth = width;
				this.mHeight = height;
				// The width is split into fifths and the height into sixths, and the gaps are a
				// fifth and a sixth of those. Four columns and five rows plus their gaps fit
				// inside the surface.
				mInterX = mWidth / 5;
				mInterY = mHeight / 6;
				mGapX = mInterX / 5;
				mGapY = mInterY / 6;
				
				// The background is decoded and scaled to the exact surface size on each size
				// change, so run() can blit it at 0,0 without scaling.
				mBackGround = BitmapFactory.decodeResource(getResources(), R.drawable.game_bg);
				mBackGround = Bitmap.createScaledBitmap(mBackGround, this.mWidth, this.mHeight, false);
				initMap();
			}
		}
		
		public void setRunning(boolean isRunning){
			synchronized (mHolder) {
				this.mRunning = isRunning;
			}
		}
		@Override
		public void run() {
			Canvas c;
			// Loops until setRunning(false) is called. Exceptions inside an iteration are printed,
			// and the loop goes on.
			while(mRunning){
				mCurrTime = System.currentTimeMillis();
				if(mCurrTime - mLastTime < 40){
					mLastTime = mCurrTime;
                    continue;
				}
				c = null;
				try {
					// lockCanvas returns null while the surface is not ready. The thread then
					// waits 500 ms and tries again instead of drawing.
					c = mHolder.lockCanvas(null);
					if(c == null)
					{
						sleep(500);
						continue;						
					}
					// Drawing holds the same lock as initMap and the gesture handlers, so the tile
					// list and page cannot change in the middle of a frame.
					synchronized (mHolder) {
						// draw the map
						c.drawBitmap(mBackGround, 0, 0, null);
						for(int i = mCurPage * 20; i < Math.min((mCurPage + 1) * 20, mItemList.size()); i++){
							mItemList.get(i).draw(c);	
						}						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}		
				finally {
					if (c != null) 
						mHolder.unlockCanvasAndPost(c);			
				}
			}
		}
	}
	
	/**
	 * Registers this view for surface callbacks and creates the drawing thread up front. The
	 * thread is started only once the surface exists.
	 */
	public ChooseLevelView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		thread = new ChooseLevelThread(mContext, holder, mHandler);		
	}
	
	public ChooseLevelThread getThread(){
		return thread;
	}
	
	public void setMode(int mode){
		thread.setMode(mode);
	}
	
	/**
	 * Every event is consumed and passed to the thread's gesture detector under the surface lock.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		thread.onTouchEvent(event);
		return true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Each size change recomputes the layout and rebuilds the tiles for the current mode.
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Start is guarded by isAlive because a Thread may be started only once. Calling start
        // again on the same object would throw.
        if (thread.isAlive() == false) {
            thread.setRunning(true);
            thread.start();
        }
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	
}
