/*
 * Main menu: each of the three buttons plays the click sound and opens another screen, either the
 * play submenu, the level chooser in custom-edit mode or the download screen. SoundUtil is
 * initialised in onCreate and released in onDestroy, and SubPlayMenuActivity calls
 * SoundUtil.playClick without initialising it, relying on this earlier init. onResume and onPause
 * move the banner view held in LogoActivity.mAdView into and out of the ad container at index 0.
 */
package com.telviza.onedraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telviza.onedraw.util.SoundUtil;
import com.telviza.onedraw.view.ChooseLevelView;

public class MenuActivity extends Activity {
	
	private LinearLayout adParent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		SoundUtil.init(this);
		
		adParent = (LinearLayout) findViewById(R.id.ad_mainmenu);
		
		final Button btnStartGame = (Button) findViewById(R.id.id_btn_startgame);
		final Button btnEditMap = (Button) findViewById(R.id.id_btn_editmap);
		final Button btnDownLoadMap = (Button) findViewById(R.id.id_btn_downloadmap);
		
		// The button's own click sound is off so that only SoundUtil.playClick is heard on a
		// press.
		btnStartGame.setSoundEffectsEnabled(false);
		btnStartGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.playClick();
				Intent intent = new Intent(MenuActivity.this, SubPlayMenuActivity.class);
				startActivity(intent);
			}
		});
		
		btnEditMap.setSoundEffectsEnabled(false);
		btnEditMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.playClick();
				Intent intent = new Intent(MenuActivity.this, ChooseLevelActivity.class);
				// The same chooser is opened from the play submenu with other MODE values; here it
				// gets MODE_CUSTOM_EDIT.
				intent.putExtra("MODE", ChooseLevelView.MODE_CUSTOM_EDIT);
				startActivity(intent);
			}
		});
		
		btnDownLoadMap.setSoundEffectsEnabled(false);
		btnDownLoadMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.playClick();
				Intent intent = new Intent(MenuActivity.this, DownLoadActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoundUtil.release();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The banner is detached here because one view object moves between the menu screens, and
		// Android refuses to add a view that still has a parent.
		adParent.removeViewAt(0);
	}
	
	@Override
	protected void onResume() {
		// Added before super.onResume at index 0, the slot that onPause empties.
		adParent.addView(LogoActivity.mAdView, 0);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	
	}

}
