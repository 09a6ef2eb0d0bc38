/*
 * Hosts one game screen: onCreate reads the mode and level from the launching intent, hands both
 * to the game view, starts loading an interstitial ad and creates a screen-bright wake lock.
 * onResume and onPause work as a pair: the banner view stored in LogoActivity.mAdView is put into
 * the ad container and the lock acquired, then on pause the banner is taken out, the interstitial
 * shown and the lock released. onDestroy stops the view's thread and waits for it to end.
 */
package com.telviza.onedraw;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.telviza.onedraw.view.MainGameView;

public class MainGameActivity extends Activity {
	
	private MainGameView mGameView = null;
	private LinearLayout adParent = null;
	private PowerManager mPM = null;
	private WakeLock mPowerLock = null;

	private static InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_game);

		mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; onResume acquires it and onPause releases it, so every
		// release follows an acquire.
		mPowerLock = mPM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
		
		adParent = (LinearLayout) findViewById(R.id.ad_maingame);
		mGameView = (MainGameView) findViewById(R.id.id_main_game_view);
		
		int mode = getIntent().getIntExtra("MODE", 0);
		// Mode defaults to 0 when absent, but LEVEL comes as a string and Integer.valueOf throws
		// NumberFormatException if it is missing or not a number.
		int level = Integer.valueOf(getIntent().getStringExtra("LEVEL"));
		
		interstitial = new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);

		mGameView.setLevel(level);
		mGameView.setMode(mode);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		adParent.removeViewAt(0);
		interstitial.show();
		mPowerLock.release();
		
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		// The banner goes in at index 0 so that removeViewAt(0) in onPause removes exactly it.
		adParent.addView(LogoActivity.mAdView, 0);
		super.onResume();
		
		mPowerLock.acquire();
		StatService.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		boolean retry = true;
		// Clearing the running flag lets the thread's loop finish; join is retried after each
		// interruption, so the loop exits only once the thread has ended.
		mGameView.getThread().setRunning(false);
		while(retry) {
			try {
				mGameView.getThread().join();
				retry = false;
			} catch (InterruptedException e) {}
		}
	}

}
