/*
 * Shows one page of the maps listed by the server and lets the user download a map to the device.
 * onCreate asks for page 0 through downloadMap. Each JSON response sets the current page, the page
 * count and which paging buttons are clickable, then hands a new item list to the adapter and
 * posts a message that makes mHandler refresh the list. Each row's button downloads a map file by
 * id, records the id in the "download" preferences and reloads the current page. Own maps, found
 * by comparing the author with the device's Wi-Fi MAC address, and maps marked in the "upload"
 * preferences show a label with clickability turned off.
 */
package com.telviza.onedraw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telviza.onedraw.http.AsyncHttpRequest;
import com.telviza.onedraw.http.HttpCallBackListener;
import com.telviza.onedraw.util.CONSTANTS;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownLoadActivity extends Activity{
	
	/**
	 * Must differ from CONSTANTS.HANDLER_WHAT_HTTP_OK and HANDLER_WHAT_HTTP_FAILED, since all
	 * three are case labels of the same switch in mHandler.
	 */
	private static final int HANDLER_WHAT_DATA_CHANGED = 1;
	
	private ListView mList = null;
	private DownLoadListAdapter mAdapter = null;
	private Button mBtnPrevious = null;
	private Button mBtnNext = null;
	/**
	 * The zero-based page last loaded with status "200", and the page count the server sent with
	 * it; together they decide which paging buttons are clickable.
	 */
	private int mCurrentPage = 0;
	private int mTotalPage = 0;
	private Handler mHandler = null;
	/**
	 * The MAC address of the current Wi-Fi connection, compared in getView with each map's author
	 * to mark the user's own maps.
	 */
	private String mMacAddr = null;
	
	private LinearLayout adParent = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		
		adParent = (LinearLayout) findViewById(R.id.ad_download);
		
		final WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		mMacAddr = info.getMacAddress();
		
		mList = (ListView)findViewById(R.id.id_list_download);
		mAdapter = new DownLoadListAdapter(this);
		mBtnPrevious = (Button)findViewById(R.id.id_btn_previous);
		mBtnNext = (Button)findViewById(R.id.id_btn_next);

		mList.setAdapter(mAdapter);
		
		// Created in onCreate, so its callback runs on the UI thread; the HTTP callbacks send it
		// messages instead of touching views or toasts themselves. HTTP_OK and HTTP_FAILED both
		// show msg.obj as a long toast, so their obj must be a String.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case HANDLER_WHAT_DATA_CHANGED:{
					DownLoadActivity.this.mAdapter.notifyDataSetChanged();
				}break;
				case CONSTANTS.HANDLER_WHAT_HTTP_OK:
				case CONSTANTS.HANDLER_WHAT_HTTP_FAILED:{
					Toast.makeText(DownLoadActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					}break;
				default:
					break;
				}
				return true;
			}
		});
		
		mBtnPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page changes only when a response with status "200" arrives, together with
				// the list and the button clickability.
				downloadMap(mCurrentPage - 1);
			}
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadMap(mCurrentPage + 1);
			}
		});
		// Neither page can be asked for before the first list arrives.
		mBtnPrevious.setClickable(false);
		mBtnNext.setClickable(false);
		downloadMap(mCurrentPage);
	}
	
	/**
	 * Pages are zero-based. Previous is clickable only above page 0, and Next only while
	 * mCurrentPage + 1 < totalpage.
	 * @param page the page to ask for; it becomes mCurrentPage when its list arrives
	 */
	private void downloadMap(final int page){
		// The page number is sent as its decimal string, so page 2 becomes "page" -> "2".
		Hashtable<String, String> params = new Hashtable<String, String>(); 
		params.put("page", String.valueOf(page));
		
		
		AsyncHttpRequest.asyncHttpRequest("DownLoadList?", params, null,
								new HttpCallBackListener() {

			@Override
			public void onError(String errorMessage) {
				Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED, errorMessage);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(final byte[] response) {
				String json = new String(response);
				JSONTokener jsonTokener = new JSONTokener(json);
				try {
					JSONObject jsonParser = (JSONObject) jsonTokener.nextValue();
					String status = jsonParser.getString("status");
					// status is compared as the string "200"; any other value, or an answer that
					// is not the expected JSON, shows a failure toast and leaves the list as it was.
					if(status.equals("200")){
						// Example: with totalpage 3, page 0 makes Previous unclickable and Next
						// clickable (1 < 3), and page 2 makes Previous clickable and Next
						// unclickable (3 < 3 is false). With totalpage 0 or 1, page 0 leaves both
						// unclickable.
						mCurrentPage = page;
						mTotalPage = jsonParser.getInt("totalpage");
						if(mCurrentPage > 0){
							mBtnPrevious.setClickable(true);
						}else{
							mBtnPrevious.setClickable(false);
						}
						
						if(mCurrentPage + 1 < mTotalPage){
							mBtnNext.setClickable(true);
						}else{
							mBtnNext.setClickable(false);
						}
						JSONArray jsonArray = jsonParser.getJSONArray("maplist");
						// Each maplist entry must hold all six DownloadItem.COL_ keys with
						// matching types. A missing or mistyped key throws JSONException before
						// setData, so the adapter keeps its previous list and a failure toast is
						// shown.
						List<DownloadItem> downloadList = new ArrayList<DownloadItem>();
						for(int i = 0; i < jsonArray.length(); i++){
							DownloadItem item = new DownloadItem();
							JSONObject jsonItem = (JSONObject) jsonArray.get(i);
							item.setmID(jsonItem.getInt(DownloadItem.COL_ID)); 
							item.setmFilePath(jsonItem.getString(DownloadItem.COL_FILEPATH));
							item.setmAuth(jsonItem.getString(DownloadItem.COL_AUTHOR));
							item.setmDlCount(jsonItem.getInt(DownloadItem.COL_DOWNLOAD_COUNT));
							item.setmPassCount(jsonItem.getInt(DownloadItem.COL_PASS_COUNT));
							item.setmDate(jsonItem.getString(DownloadItem.COL_DATE));
							
							downloadList.add(item);
						}
						
						// The new list is swapped in here on the callback's thread, but the redraw
						// waits for the HANDLER_WHAT_DATA_CHANGED message on the handler's thread.
						mAdapter.setData(downloadList);
						
						Message msg = mHandler.obtainMessage(HANDLER_WHAT_DATA_CHANGED);
						mHandler.sendMessage(msg);
					}else{
						Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED,
								"DownLoad Map List Failed");
						mHandler.sendMessage(msg);
					}
					
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED, "DownLoad Map List Failed");
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The shared ad view is handed back on pause so that it has no parent when the next
		// activity's onResume adds it.
		adParent.removeViewAt(0);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		adParent.addView(LogoActivity.mAdView, 0);
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Binds DownloadItem rows to list_item_download views. setData replaces the whole list
	 * reference instead of changing the list in place. setData, getCount and getView lock on the
	 * context, so a swap cannot land in the middle of one of those three.
	 */
	private class DownLoadListAdapter extends BaseAdapter{
		
		private List<DownloadItem> mList = null;
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		
		/**
		 * @param context the context of the list
		 */
		public DownLoadListAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = new ArrayList<DownLoadActivity.DownloadItem>();
		}
		
		/**
		 * @param list set the list to show
		 */
		public void setData(List<DownloadItem> list) {
			synchronized (mContext) {
				mList = list;
			}
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			synchronized (mContext) {
				return mList.size();
			}
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Row ids are only positions, so the same id names a different map after another page
			// loads.
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			synchronized (mContext) {
				ViewHolder holder;
				// Each newly inflated row keeps its child views in a ViewHolder tag, so a recycled
				// row skips the findViewById lookups.
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.list_item_download, null);
					
					holder = new ViewHolder();
					holder.id = (TextView)convertView.findViewById(R.id.id_text_map_name);
					holder.data = (TextView)convertView.findViewById(R.id.id_text_map_data);
					holder.download = (Button)convertView.findViewById(R.id.id_btn_map_download);
					
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				DownloadItem item = mList.get(position);
				holder.id.setText(String.valueOf(item.getmID()));

				// Shows passes over downloads; for example, passcount 3 and dlcount 10 give
				// "3/10".
				String sData = String.valueOf(item.getmPassCount()) + "/" + item.getmDlCount();
				holder.data.setText(sData);
				
				// Both preference files are keyed by the map id as a decimal string, and an id
				// that was never written reads as false.
				SharedPreferences sp = mContext.getSharedPreferences("download", Context.MODE_PRIVATE);
				boolean isDownloaded = sp.getBoolean(String.valueOf(mList.get(position).getmID()), false);
				
				sp = mContext.getSharedPreferences("upload", Context.MODE_PRIVATE);
				boolean isPassed = sp.getBoolean(String.valueOf(mList.get(position).getmID()), false);
				
				// The checks run in order: own map, then passed, then downloaded, and the first
				// match wins, so a map that is both passed and downloaded shows "Passed". Every
				// branch sets text, clickability and colours because a recycled row still carries
				// whatever its previous item set.
				if(item.getmAuth().equals(mMacAddr)){
					holder.download.setText("Your Map");
					holder.download.setClickable(false);
					holder.download.setTextColor(Color.CYAN);
					holder.download.setBackgroundColor(Color.TRANSPARENT);
					
				}else if(isPassed){
					holder.download.setText("Passed");
					holder.download.setClickable(false);
					holder.download.setTextColor(Color.CYAN);
					holder.download.setBackgroundColor(Color.TRANSPARENT);
				}else if(isDownloaded){
					holder.download.setText("Downloaded");
					holder.download.setClickable(false);
					holder.download.setTextColor(Color.CYAN);
					holder.download.setBackgroundColor(Color.TRANSPARENT);
				}else {
					
					holder.download.setText("DownLoad");
					holder.download.setClickable(true);
					holder.download.setTextColor(Color.BLACK);
					holder.download.setBackgroundResource(R.drawable.button_state);
					
					// The id is the one this row was bound with, so a page that changes before the
					// download ends can't redirect it.
					final int fID = item.getmID();
					
					holder.download.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The server gets the map id under "filename", and a "200" answer
							// carries the map text in "filecontent".
							Hashtable<String, String> params = new Hashtable<String, String>(); 
							params.put("filename", String.valueOf(fID));
							
							AsyncHttpRequest.asyncHttpRequest("DownLoadFile?", params, null, 
									new HttpCallBackListener() {
								
								@Override
								public void onError(String errorMessage) {
									Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED, errorMessage);
									mHandler.sendMessage(msg);
								}
								
								@Override
								public void onComplete(byte[] response) {
									String json = new String(response);
									JSONTokener jsonTokener = new JSONTokener(json);
									try {
										JSONObject jsonParser = (JSONObject) jsonTokener.nextValue();
										String status = jsonParser.getString("status");
										
										if(status.equals("200")){
											final String fileContent = jsonParser.getString("filecontent");
											// The file goes to <external files
											// dir>/IMAGEONETOUCHDRAW/DOWNLOAD/<id>, for example
											// .../DOWNLOAD/42 for id 42. mkdirs creates any
											// missing parent folders, and FileOutputStream
											// overwrites an existing file of that name.
											String dirPath = mContext.getExternalFilesDir(null).getAbsolutePath() + ChooseLevelActivity.DOWNLOAD_MAP_DIR;
											File file = new File(dirPath, String.valueOf(fID));
											
											if(!file.getParentFile().exists()){
												file.getParentFile().mkdirs();
											}
											
											try (FileOutputStream fos = new FileOutputStream(file)) {
												// String.getBytes() encodes with the platform's
												// default charset.
												fos.write(fileContent.getBytes());
											}catch (Exception e) {
												e.printStackTrace();
												Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED,
														"DownLoad Map Failed");
												mHandler.sendMessage(msg);
												// Returning before the preference is set leaves the
												// id unmarked, so the row stays downloadable and the
												// user can try again.
												return;
											}

											// commit writes synchronously, so the reload of the
											// current page below already reads this id as
											// downloaded and the row shows "Downloaded".
											SharedPreferences sp = mContext.getSharedPreferences("download", Context.MODE_PRIVATE);
											SharedPreferences.Editor edit = sp.edit();
											edit.putBoolean(String.valueOf(fID), true);
											edit.commit();
											
											downloadMap(mCurrentPage);
											Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_OK,
													"DownLoad Map Success");
											mHandler.sendMessage(msg);
										}else{
											Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED,
													"DownLoad Map Failed");
											mHandler.sendMessage(msg);
										}
										
									} catch (JSONException | ClassCastException e) {
										e.printStackTrace();
										Message msg = mHandler.obtainMessage(CONSTANTS.HANDLER_WHAT_HTTP_FAILED,
												"DownLoad Map Failed");
										mHandler.sendMessage(msg);
									}
								}
							});
						}
					});
				}

			}
			
			return convertView;
		}
	}
	
	/**
	 * One map entry of a list page; the COL_ constants are the JSON keys read into its fields.
	 */
	private static class DownloadItem{
		public static final String COL_ID = "_id";
		public static final String COL_DOWNLOAD_COUNT = "dlcount";
		public static final String COL_PASS_COUNT = "passcount";
		public static final String COL_FILEPATH = "filepath";
		public static final String COL_AUTHOR = "author";
		public static final String COL_DATE = "date";
		
		private int mID = 0;
		private int mDlCount = 0;
		private int mPassCount = 0;
		private String mFilePath = null;
		private String mAuth = null;
		private String mDate = null;
		/**
		 * @return the mAuth
		 */
		public String getmAuth() {
			return mAuth;
		}
		/**
		 * @param mAuth the mAuth to set
		 */
		public void setmAuth(String mAuth) {
			this.mAuth = mAuth;
		}
		/**
		 * @param mDate the mDate to set
		 */
		public void setmDate(String mDate) {
			this.mDate = mDate;
		}
		/**
		 * @return the mDlCount
		 */
		public int getmDlCount() {
			return mDlCount;
		}
		/**
		 * @param mDlCount the mDlCount to set
		 */
		public void setmDlCount(int mDlCount) {
			this.mDlCount = mDlCount;
		}
		/**
		 * @param mFilePath the mFilePath to set
		 */
		public void setmFilePath(String mFilePath) {
			this.mFilePath = mFilePath;
		}
		/**
		 * @return the mID
		 */
		public int getmID() {
			return mID;
		}
		/**
		 * @param mID the mID to set
		 */
		public void setmID(int mID) {
			this.mID = mID;
		}
		/**
		 * @return the mPassCount
		 */
		public int getmPassCount() {
			return mPassCount;
		}
		/**
		 * @param mPassCount the mPassCount to set
		 */
		public void setmPassCount(int mPassCount) {
			this.mPassCount = mPassCount;
		}
	}
	
	/**
	 * Caches a row's three child views; it is attached to the row with setTag and read back with
	 * getTag.
	 */
	public static class ViewHolder{
		TextView id = null;
		TextView data = null;
		Button download = null;
	}
}
