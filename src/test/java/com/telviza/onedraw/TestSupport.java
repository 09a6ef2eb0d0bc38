/*
 * Helpers that play the system's and the user's part in Robolectric tests. A screen is opened by
 * taking the intent the previous screen started, pausing the previous screen, and building the new
 * one from that intent. SurfaceView screens get a WIDTH by HEIGHT surface by having their
 * SurfaceHolder callbacks called directly. Touches are MotionEvents passed to onTouchEvent, placed
 * at cell positions from x and y. waitFor and idle run the main looper, where replies posted by
 * background threads are handled, and writeMap writes maps in the app's text format under the
 * external files dir.
 */
package com.telviza.onedraw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.telviza.onedraw.view.ChooseLevelView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plays the host's part for the tests: launcher, surfaces, touches and waiting. */
final class TestSupport {

	// A 640 wide surface gives the game's board mRound 20 and cells 100 apart.
	static final int WIDTH = 640;
	static final int HEIGHT = 1000;

	private TestSupport() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app as its launcher does and returns the main menu, resumed. */
	static ActivityController<MenuActivity> startApp() {
		// Gives every data source empty media info, so ShadowMediaPlayer accepts whatever sound
		// the app loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Runs the tasks posted up to two seconds ahead, so a delayed start of the next screen has
		// fired before the intent is read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent intent = shadowOf(logo).getNextStartedActivity();
		assertNotNull("LogoActivity opens no screen", intent);
		return Robolectric.buildActivity(MenuActivity.class, intent).setup();
	}

	/** The screen that `from` started, opened after `from` pauses, as the system does. */
	static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> to) {
		// getNextStartedActivity consumes the intent, so each started screen can be followed only
		// once, and `from` must have started one.
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertNotNull(to.getSimpleName() + " not started", intent);
		from.pause();
		return Robolectric.buildActivity(to, intent).setup();
	}

	/** Clicks a button that opens the level chooser; the chooser comes back sized. */
	static ActivityController<ChooseLevelActivity> chooser(ActivityController<?> from, int button) throws Exception {
		from.get().findViewById(button).performClick();
		ActivityController<ChooseLevelActivity> chooser = follow(from, ChooseLevelActivity.class);
		ChooseLevelView view = chooser.get().findViewById(R.id.id_choose_level_view);
		// Without frames, only surfaceChanged is called, which gives the chooser its size without
		// handing its thread a surface to draw on.
		surface(view, view.getThread(), false);
		return chooser;
	}

	/** Main menu, Play, then a world's button. */
	static ActivityController<ChooseLevelActivity> world(ActivityController<MenuActivity> menu, int button) throws Exception {
		menu.get().findViewById(R.id.id_btn_startgame).performClick();
		return chooser(follow(menu, SubPlayMenuActivity.class), button);
	}

	/** Taps the chooser's tile of index n on the first row (tiles 128 wide, 25 apart). */
	static void tapTile(ActivityController<ChooseLevelActivity> chooser, int n) {
		// Each tile step is 128 plus 25, which is 153, so n=1 taps (242,110), and n=0 taps
		// (89,110), the spot other tests long-press.
		tap(chooser.get().findViewById(R.id.id_choose_level_view), 89 + 153 * n, 110);
	}

	static void idle(long millis) {
		// Advances the main looper's clock by millis and runs the tasks that fall due; idle(0)
		// runs only the tasks due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until done holds, for the replies of the HTTP threads. */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The check comes after each idle, so a reply already posted counts at once. With up to
		// 500 sleeps of 20 ms, the wait lasts at least about ten seconds before it fails with the
		// given name.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** A surface of WIDTH x HEIGHT; with frames, the view's thread draws on a bitmap. */
	static void surface(SurfaceView view, Thread thread, boolean frames) throws Exception {
		Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		// Every holder method except lockCanvas returns null, so posting the canvas does nothing
		// and the drawn frame stays in the bitmap.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(frame) : null);
		SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
		if (!frames) {
			callback.surfaceChanged(view.getHolder(), 0, WIDTH, HEIGHT);
			return;
		}
		set(thread, "mHolder", holder);
		// Both callbacks run while the holder's monitor is held, so code that synchronizes on the
		// holder waits until the surface is created and sized.
		synchronized (holder) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
		}
	}

	static int x(int col) {
		// Cells are 100 apart in both directions, plus a fixed offset: x(2) is 220 and y(0) is 40.
		return col * 100 + 20;
	}

	static int y(int row) {
		return row * 100 + 40;
	}

	static void touch(View view, int action, long downTime, long time, int x, int y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		// The event goes straight to onTouchEvent, skipping dispatchTouchEvent and any touch
		// listener, and is recycled once the view has handled it.
		view.onTouchEvent(event);
		event.recycle();
	}

	/** One stroke through the cells {row, col}, without lifting. */
	static void stroke(View view, int[]... cells) {
		// The first cell is an ACTION_DOWN and each later cell an ACTION_MOVE, all at the same
		// time and with no ACTION_UP, so the finger stays down; cells[i][1] is the column and
		// cells[i][0] the row.
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++)
			touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, now, now,
					x(cells[i][1]), y(cells[i][0]));
	}

	static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now, x, y);
		touch(view, MotionEvent.ACTION_UP, now, now + 50, x, y);
		// Runs 400 ms of looper time after the tap, so work the view posts for it has run before
		// the caller checks.
		idle(400);
	}

	static void doubleTap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now, x, y);
		touch(view, MotionEvent.ACTION_UP, now, now + 50, x, y);
		// The second press comes 150 ms after the first, and the looper then idles 400 ms.
		touch(view, MotionEvent.ACTION_DOWN, now + 150, now + 150, x, y);
		touch(view, MotionEvent.ACTION_UP, now + 150, now + 200, x, y);
		idle(400);
	}

	static void longPress(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now, x, y);
		// A second of looper time passes with the finger down, longer than Android's long-press
		// timeout, and the up time is read after it.
		idle(1000);
		touch(view, MotionEvent.ACTION_UP, now, SystemClock.uptimeMillis(), x, y);
	}

	/** A drag from one cell to another, through the point half way. */
	static void drag(View view, int row1, int col1, int row2, int col2) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now, x(col1), y(row1));
		// The midpoint is the integer average, so drag(view, 0, 0, 0, 2) moves through (120,40) on
		// the way to (220,40).
		touch(view, MotionEvent.ACTION_MOVE, now, now + 50, (x(col1) + x(col2)) / 2, (y(row1) + y(row2)) / 2);
		touch(view, MotionEvent.ACTION_MOVE, now, now + 100, x(col2), y(row2));
		touch(view, MotionEvent.ACTION_UP, now, now + 150, x(col2), y(row2));
	}

	static Object get(Object target, String name) throws Exception {
		// getDeclaredField finds only fields declared by the target's own class, not inherited
		// ones, and a missing name throws NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	static File mapDir(String dir) {
		// dir is appended as text, so it must begin with a separator, as "/upload" does.
		return new File(context().getExternalFilesDir(null) + dir);
	}

	/**
	 * Writes a map file: points as "row,col,code" then lines as "r1,c1,r2,c2,type".
	 */
	static void writeMap(String dir, String name, String... items) throws Exception {
		// The grid has 9 rows of 7 columns, with every unset point 0; a row or column outside the
		// grid throws ArrayIndexOutOfBoundsException.
		int[][] points = new int[9][7];
		StringBuilder lines = new StringBuilder();
		for (String item : items) {
			String[] v = item.split(",");
			// Items with three fields are points; any other item is copied as a line, unchanged.
			if (v.length == 3)
				points[Integer.parseInt(v[0])][Integer.parseInt(v[1])] = Integer.parseInt(v[2]);
			else
				lines.append(item).append("\n");
		}
		// For the test map, the first grid row is written as "1,0,1,0,0,0,0", then eight rows of
		// zeros, then "line" and "0,0,0,2,1", each on its own line.
		StringBuilder text = new StringBuilder("point\n");
		for (int[] row : points) {
			for (int j = 0; j < 7; j++)
				text.append(row[j]).append(j < 6 ? "," : "\n");
		}
		mapDir(dir).mkdirs();
		// An existing file of the same name is overwritten.
		try (FileOutputStream out = new FileOutputStream(new File(mapDir(dir), name))) {
			out.write((text + "line\n" + lines).getBytes());
		}
	}

	static String read(File file) throws Exception {
		// Decodes with the platform charset, the same one mapText and writeMap use for their
		// bytes.
		return new String(Files.readAllBytes(file.toPath()));
	}
}
