/*
 * Hosts a MapEditView for the level given by the "LEVEL" extra and lets the user clear the map,
 * save it or open its help. Saving goes through writeMapToFile, which finishes the activity when
 * the view reports success and otherwise shows an error dialog offering to keep editing or to
 * quit. The back key does not leave directly but asks whether to save first. On destroy the view's
 * drawing thread is stopped and joined. The shared ad view is moved into and out of the ad
 * container on resume and pause.
 */
package com.telviza.onedraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.telviza.onedraw.view.MapEditView;

public class EditMapActivity extends Activity {
	
	
	/**
	 * Ids for showDialog; onCreateDialog builds each dialog once per id, and the activity reuses
	 * it on later showDialog calls.
	 */
	private static final int ID_DIALOG_QUIT_WARNING = 1;
	private static final int ID_DIALOG_MAP_ERROR_WARNING = 2;
	
	private MapEditView mEditMapView = null;
	
	private LinearLayout adParent = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_map);
		
		adParent = (LinearLayout) findViewById(R.id.ad_editmap);
		
		mEditMapView = (MapEditView) findViewById(R.id.id_map_edit_view);
		// A missing extra or "+" means level 0. Any other value is parsed as an integer, so "3"
		// gives level 3, and text that is not a number throws NumberFormatException.
		String sLevel = getIntent().getStringExtra("LEVEL");
		int iLevel = 0;
		if(sLevel != null && !sLevel.equalsIgnoreCase("+")){
			iLevel = Integer.valueOf(sLevel);
		}
		mEditMapView.setLevel(iLevel);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_settings_edit_map_clear:{
			mEditMapView.clear();
			}break;
		case R.id.menu_settings_edit_map_save:{
			writeMapToFile();
			}break;
		case R.id.menu_settings_edit_map_help:{
			final Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra(HelpActivity.HELP_TAG, HelpActivity.HELP_CUSTOM_EDIT);
			startActivity(intent);
			}break;
		default:
			break;
		}
		
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish the activity here; only the quit dialog's SAVE, with a valid map,
		// or its NO button ends it.
		showDialog(ID_DIALOG_QUIT_WARNING);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id){
		case ID_DIALOG_QUIT_WARNING:{
			dialog = builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This ends the activity only if the map saves successfully; otherwise the
					// error dialog opens.
					writeMapToFile();
				}
			})
			.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setTitle("Warning")
			.setCancelable(true)
			.setMessage("Would you want to save the Edit?")
			.create();
			}break;
		case ID_DIALOG_MAP_ERROR_WARNING:{
			dialog = builder.setPositiveButton("Check", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes only the error dialog and returns to the editor so the map can be
					// corrected.
					dismissDialog(ID_DIALOG_MAP_ERROR_WARNING);
				}
			})
			.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setTitle("Warning")
			.setCancelable(true)
			.setMessage("There are errors in your map, please check follow the instruction.")
			.create();
			}break;
			default:
			break;
		}
		
		return dialog;
	}

	/**
	 * The view's boolean decides the outcome: true finishes the activity, and false shows
	 * ID_DIALOG_MAP_ERROR_WARNING and keeps the editor open.
	 */
	private void writeMapToFile() {
		boolean ret = mEditMapView.writeMapToFile();
		
		if(ret){
			finish();
		}else{
			showDialog(ID_DIALOG_MAP_ERROR_WARNING);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		boolean retry = true;
		
		// The drawing loop is told to stop first so that join can return; join is retried after
		// each interrupt.
		mEditMapView.getThread().setRunning(false);
		
	    while (retry) {
	        try {
	        	mEditMapView.getThread().join();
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
		adParent.removeViewAt(0);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// The shared ad view must have been removed by the previous activity's onPause, because a
		// view with a parent cannot be added again.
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
}
