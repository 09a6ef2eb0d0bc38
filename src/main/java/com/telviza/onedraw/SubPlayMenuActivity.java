/*
 * Play submenu: three buttons all open ChooseLevelActivity, differing only in the MODE extra,
 * which is MODE_INNER, MODE_CUSTOM_PLAY or MODE_DOWNLOAD. Each plays SoundUtil's click first,
 * which depends on MenuActivity having called SoundUtil.init. The banner view stored in
 * LogoActivity.mAdView is added to this screen's ad container at index 0 in onResume and removed
 * from index 0 in onPause, so it can move on to whichever screen resumes next.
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

public class SubPlayMenuActivity extends Activity {
	
	private LinearLayout adParent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_menu_play_game);
		
		adParent = (LinearLayout) findViewById(R.id.ad_submenu);
		
		final Button btnImageWorld = (Button) findViewById(R.id.id_btn_inner);
		final Button btnCustomWorld = (Button) findViewById(R.id.id_btn_custom);
		final Button btnDownLoadWorld = (Button) findViewById(R.id.id_btn_download);
		
		// The system click sound is disabled so only the SoundUtil click plays.
		btnImageWorld.setSoundEffectsEnabled(false);
		btnImageWorld.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				SoundUtil.playClick();
				Intent intent = new Intent(SubPlayMenuActivity.this, ChooseLevelActivity.class);
				intent.putExtra("MODE", ChooseLevelView.MODE_INNER);
				startActivity(intent);
			}
		});
		
		btnCustomWorld.setSoundEffectsEnabled(false);
		btnCustomWorld.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.playClick();
				Intent intent = new Intent(SubPlayMenuActivity.this, ChooseLevelActivity.class);
				intent.putExtra("MODE", ChooseLevelView.MODE_CUSTOM_PLAY);
				startActivity(intent);
			}
		});
		
		btnDownLoadWorld.setSoundEffectsEnabled(false);
		btnDownLoadWorld.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.playClick();
				Intent intent = new Intent(SubPlayMenuActivity.this, ChooseLevelActivity.class);
				intent.putExtra("MODE", ChooseLevelView.MODE_DOWNLOAD);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Detaching frees the banner for the next screen's addView; a view with a parent cannot be
		// added elsewhere.
		adParent.removeViewAt(0);
	}
	
	@Override
	protected void onResume() {
		// Index 0 matches the removeViewAt(0) in onPause.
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
