/*
 * Plays three short sound clips through static MediaPlayer instances. init must run before any
 * play call or release, since until then the fields are null. All three play methods share one
 * timestamp, so a sound requested within 200 ms of any earlier played sound is silently skipped.
 */
package com.telviza.onedraw.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.telviza.onedraw.R;

/**
 * @class SoundUtil
 * 
 * @api public init
 * @api public release
 * @api public playPass
 * @api public playReset
 * @api public playClick
 */
public class SoundUtil {
	private static MediaPlayer mMediaPass = null;
	private static MediaPlayer mMediaReset = null;
	private static MediaPlayer mMediaClick = null;
	private static long mLastTimeStamp = 0;
	
	public static void init(Context context) {
		mMediaPass = MediaPlayer.create(context, R.raw.pass);
		mMediaReset = MediaPlayer.create(context, R.raw.reset);
		mMediaClick = MediaPlayer.create(context, R.raw.click);
	}
	
	public static void release() {
		mMediaPass.release();
		mMediaReset.release();
		mMediaClick.release();
	}
	
	public static void playPass() {
		// Example: a click played at t=1000 stores 1000; a pass at t=1150 gives 150, not over 200,
		// so it is dropped; at t=1201 it plays. seekTo(0) rewinds so a replay starts from the
		// beginning.
		if (System.currentTimeMillis() - mLastTimeStamp > 200) {
			mMediaPass.seekTo(0);
			mMediaPass.start();
			mLastTimeStamp = System.currentTimeMillis();
		}
	}
	
	public static void playReset() {
		if (System.currentTimeMillis() - mLastTimeStamp > 200) {
			mMediaReset.seekTo(0);
			mMediaReset.start();
			mLastTimeStamp = System.currentTimeMillis();
		}
	}
	
	public static void playClick() {
		if (System.currentTimeMillis() - mLastTimeStamp > 200) {
			mMediaClick.seekTo(0);
			mMediaClick.start();
			mLastTimeStamp = System.currentTimeMillis();
		}
	}
}
