/*
 * Hosts a ChooseLevelView whose mode comes from the launching intent's "MODE" extra, which is 0
 * when absent, and opens HelpActivity with a help type that matches that mode. It shares the
 * single LogoActivity.mAdView with the other activities: it adds the view to its ad container on
 * resume and removes it on pause. On destroy it stops the level view's drawing thread and waits
 * for that thread to end.
 */
package com.telviza.onedraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.telviza.onedraw.view.ChooseLevelView;

import java.io.File;

public class ChooseLevelActivity extends Activity {
	
	/**
	 * Path suffixes that start with the separator and are appended to a base directory;
	 * DownLoadActivity appends DOWNLOAD_MAP_DIR to the app's external files directory.
	 */
	public static final String CUSTOM_MAP_DIR = File.separator + "IMAGEONETOUCHDRAW"
									+ File.separator  + "CUSTOM";
	public static final String DOWNLOAD_MAP_DIR = File.separator + "IMAGEONETOUCHDRAW"
			+ File.separator  + "DOWNLOAD";
	
	private ChooseLevelView mChooseLevelView = null;
	
	private LinearLayout adParent = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_level);
		
		adParent = (LinearLayout) findViewById(R.id.ad_chooselevel);
		
		mChooseLevelView = (ChooseLevelView) findViewById(R.id.id_choose_level_view);
		mChooseLevelView.setMode(getIntent().getIntExtra("MODE", 0));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		boolean retry = true;
		// The thread is told to stop before the join so that join can return; join is retried
		// after every interrupt until the thread has really ended.
		mChooseLevelView.getThread().setRunning(false);
		
	    while (retry) {
	        try {
	        	mChooseLevelView.getThread().join();
	            retry = false;
	        } catch (InterruptedException e) {
	        }
	    }
	    
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// A view can have only one parent, so the shared ad view is taken out here. The next
		// activity's onResume can then add it at index 0 without an IllegalStateException.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_choose_level, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_settings_choose_level_help:{
			final Intent intent = new Intent(this, HelpActivity.class);
			// Modes that match none of these add no extra, so HelpActivity reads its default type
			// 0.
			if(getIntent().getIntExtra("MODE", 0) == ChooseLevelView.MODE_CUSTOM_EDIT){
				intent.putExtra(HelpActivity.HELP_TAG, HelpActivity.HELP_CUSTOM_EDIT_CHOOSE);
			}else if(getIntent().getIntExtra("MODE", 0) == ChooseLevelView.MODE_CUSTOM_PLAY){
				intent.putExtra(HelpActivity.HELP_TAG, HelpActivity.HELP_CUSTOM_PLAY_CHOOSE);
			}else if(getIntent().getIntExtra("MODE", 0) == ChooseLevelView.MODE_DOWNLOAD){
				intent.putExtra(HelpActivity.HELP_TAG, HelpActivity.HELP_DOWNLOAD_CHOOSE);
			}
			startActivity(intent);
		}break;
		default:
			break;
		}
		
		return true;
	}

}
