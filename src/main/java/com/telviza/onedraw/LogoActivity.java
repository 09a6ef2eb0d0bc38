package com.telviza.onedraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * The start screen. It creates the one banner that every screen attaches in onResume() and
 * detaches in onPause(), then opens the main menu after a short pause.
 */
public class LogoActivity extends Activity {

	private static final long LOGO_DELAY = 2000;

	public static AdView mAdView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		mAdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		mAdView.loadAd(new AdRequest());

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(LogoActivity.this, MenuActivity.class));
				finish();
			}
		}, LOGO_DELAY);
	}
}
