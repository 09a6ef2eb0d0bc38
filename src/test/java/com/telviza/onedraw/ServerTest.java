package com.telviza.onedraw;

import static com.telviza.onedraw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telviza.onedraw.http.HttpManager;
import com.telviza.onedraw.view.ChooseLevelView;
import com.telviza.onedraw.view.MainGameView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.OneTouchDrawServer;

/** Downloading, playing, passing and uploading maps against the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	// A(0,0) and B(0,2) with a normal line
	private static final String[] MAP = { "0,0,1", "0,2,1", "0,0,0,2,1" };

	/**
	 * Tests that stop or restart the server replace or clear this field, and the teardown stops
	 * whichever server is current.
	 */
	private OneTouchDrawServer server;
	private ActivityController<MenuActivity> menu;

	@Before
	public void start() throws Exception {
		// A new server holds no maps, so the maps uploaded in each test get ids from 1.
		server = OneTouchDrawServer.start(8080);
		menu = startApp();
	}

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/** Sends HttpManager's request as the app does and returns the JSON answer. */
	private static JSONObject request(String servlet, String key, String value, byte[] body) throws Exception {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put(key, value);
		// The reply bytes are decoded with the platform charset before they are parsed as JSON.
		return new JSONObject(new String(HttpManager.httpGetRequest(servlet, params, body)));
	}

	/** Another author's map, uploaded; its id is the count of maps so far. */
	private static void uploadOther() throws Exception {
		assertEquals("200", request("UploadMap?", "author", "someone", mapText()).getString("status"));
	}

	private static byte[] mapText() throws Exception {
		// The map is written with writeMap and read back, so the bytes sent are in the same file
		// format the app stores, and downloaded files are compared with these bytes.
		writeMap("/upload", "map", MAP);
		return read(new File(mapDir("/upload"), "map")).getBytes();
	}

	private static ListView list(ActivityController<DownLoadActivity> screen) {
		return screen.get().findViewById(R.id.id_list_download);
	}

	private static Button rowButton(ActivityController<DownLoadActivity> screen, int row) {
		ListAdapter adapter = list(screen).getAdapter();
		// Asking the adapter for a fresh row, with no view to reuse, shows the adapter's current
		// data even when no layout pass has run.
		return adapter.getView(row, null, list(screen)).findViewById(R.id.id_btn_map_download);
	}

	private ActivityController<DownLoadActivity> downloadScreen(int rows) throws Exception {
		// The screen is built directly rather than from a menu intent, and its list fills from the
		// server's first page, so the test waits until the count matches.
		ActivityController<DownLoadActivity> screen = Robolectric.buildActivity(DownLoadActivity.class).setup();
		waitFor(rows + " rows", () -> list(screen).getAdapter().getCount() == rows);
		return screen;
	}

	@Test
	public void downloadScreenDownloadsAMap() throws Exception {
		// With one map on the server (id 1, never downloaded or passed), the row shows the id as
		// its name and "0/0" for its counts.
		uploadOther();
		menu.get().findViewById(R.id.id_btn_downloadmap).performClick();
		ActivityController<DownLoadActivity> screen = follow(menu, DownLoadActivity.class);
		waitFor("the list", () -> list(screen).getAdapter().getCount() == 1);
		android.view.View row = list(screen).getAdapter().getView(0, null, list(screen));
		assertEquals("1", ((TextView) row.findViewById(R.id.id_text_map_name)).getText().toString());
		assertEquals("0/0", ((TextView) row.findViewById(R.id.id_text_map_data)).getText().toString());
		Button button = row.findViewById(R.id.id_btn_map_download);
		assertEquals("DownLoad", button.getText().toString());

		// The download runs off the main thread, and it is checked three ways: a file named "1" in
		// the download map dir holding the uploaded bytes, the row relabelled, and a server
		// dlcount of 1.
		button.performClick();
		waitFor("the toast", () -> "DownLoad Map Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(new String(mapText()), read(new File(mapDir(ChooseLevelActivity.DOWNLOAD_MAP_DIR), "1")));
		waitFor("the row marked", () -> "Downloaded".equals(rowButton(screen, 0).getText().toString()));
		assertEquals(1, request("DownLoadList?", "page", "0", null).getJSONArray("maplist").getJSONObject(0).getInt("dlcount"));
	}

	@Test
	public void downloadedMapPlaysAndReportsItsPass() throws Exception {
		// The map is on the server as id 1 and also in the local download dir, as if it had been
		// downloaded before.
		uploadOther();
		writeMap(ChooseLevelActivity.DOWNLOAD_MAP_DIR, "1", MAP);
		ActivityController<ChooseLevelActivity> chooser = world(menu, R.id.id_btn_download);
		ChooseLevelView chooserView = chooser.get().findViewById(R.id.id_choose_level_view);
		// Tile 1, the one after the only map, starts the download screen, and
		// getNextStartedActivity consumes that intent, so the follow below sees the game that tile
		// 0 starts.
		tapTile(chooser, 1);
		assertEquals(DownLoadActivity.class.getName(),
				shadowOf(chooser.get()).getNextStartedActivity().getComponent().getClassName());
		tapTile(chooser, 0);
		ActivityController<MainGameActivity> game = follow(chooser, MainGameActivity.class);
		// Downloaded maps play in mode 2.
		assertEquals(2, game.get().getIntent().getIntExtra("MODE", 0));
		MainGameView view = game.get().findViewById(R.id.id_main_game_view);
		// With frames, the game's thread draws into a bitmap, so the stroke is handled as on a
		// live surface.
		surface(view, view.getThread(), true);
		// The stroke from cell (0,0) to (0,2) touches points (20,40) and (220,40), tracing the
		// map's one line.
		stroke(view, new int[] { 0, 0 }, new int[] { 0, 2 });
		// BooleanSupplier can't throw checked exceptions, so a failed request is rethrown as an
		// AssertionError.
		waitFor("the pass on the server", () -> {
			try {
				return request("DownLoadList?", "page", "0", null).getJSONArray("maplist").getJSONObject(0)
						.getInt("passcount") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The pass is also recorded locally, as key "1" in the preference file "upload".
		assertTrue(context().getSharedPreferences("upload", 0).getBoolean("1", false));
		game.pause().stop().destroy();

		// A download screen opened afterwards labels the passed map "Passed".
		ActivityController<DownLoadActivity> screen = downloadScreen(1);
		assertEquals("Passed", rowButton(screen, 0).getText().toString());
		screen.pause();

		// The chooser is resumed and given its size again, then a long press on tile 0 at (89,110)
		// and a confirm delete the local map file.
		chooser.resume();
		surface(chooserView, chooserView.getThread(), false);
		longPress(chooserView, 89, 110);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs the main-looper tasks due now, before the file is checked.
		idle(0);
		assertFalse(new File(mapDir(ChooseLevelActivity.DOWNLOAD_MAP_DIR), "1").exists());
	}

	@Test
	public void verifiedCustomMapUploads() throws Exception {
		// An unverified custom map with id 1 goes in the custom map dir, and the play menu's
		// custom button opens its chooser.
		writeMap(ChooseLevelActivity.CUSTOM_MAP_DIR, "1", MAP);
		ActivityController<ChooseLevelActivity> chooser = world(menu, R.id.id_btn_custom);
		ChooseLevelView chooserView = chooser.get().findViewById(R.id.id_choose_level_view);

		// A long press on tile 0 asks whether to upload; confirming it before the map is verified
		// gives only a refusal toast.
		longPress(chooserView, 89, 110);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to upload the Map!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the refusal", () -> "Please Verify your map before upload".equals(ShadowToast.getTextOfLatestToast()));

		// Marks map 1 as verified in the preference file "custom", and commit writes this
		// synchronously before the second attempt reads it.
		context().getSharedPreferences("custom", 0).edit().putBoolean("1", true).commit();
		longPress(chooserView, 89, 110);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the upload", () -> "Upload Map Success".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject uploaded = request("DownLoadList?", "page", "0", null).getJSONArray("maplist").getJSONObject(0);
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		// The server stores the device's WiFi MAC address as the map's author.
		assertEquals(wifi.getConnectionInfo().getMacAddress(), uploaded.getString("author"));
		chooser.pause();

		// The download screen then labels that single row "Your Map" instead of offering a
		// download.
		assertEquals("Your Map", rowButton(downloadScreen(1), 0).getText().toString());
	}

	@Test
	public void pagingButtonsFollowTheServersPages() throws Exception {
		// Eleven maps make two pages at ten per page: ten rows on the first page and one on the
		// second.
		for (int i = 0; i < 11; i++)
			uploadOther();
		menu.pause();
		ActivityController<DownLoadActivity> screen = downloadScreen(10);
		Button previous = screen.get().findViewById(R.id.id_btn_previous);
		Button next = screen.get().findViewById(R.id.id_btn_next);
		// On the first page only the next button is clickable; on the second page only the
		// previous button is.
		assertFalse(previous.isClickable());
		assertTrue(next.isClickable());
		next.performClick();
		waitFor("page 2", () -> list(screen).getAdapter().getCount() == 1);
		assertTrue(previous.isClickable());
		assertFalse(next.isClickable());

		// a failed request leaves the page with the list shown
		server.stop();
		// Cleared so that the teardown doesn't stop this server a second time if the test fails
		// before the restart.
		server = null;
		previous.performClick();
		waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
		// The restarted server is empty, so eleven uploads rebuild both pages before going back to
		// the first page.
		server = OneTouchDrawServer.start(8080);
		for (int i = 0; i < 11; i++)
			uploadOther();
		previous.performClick();
		waitFor("page 1", () -> list(screen).getAdapter().getCount() == 10);
	}

	@Test
	public void downloadKeepsItsMapWhenThePageChanges() throws Exception {
		// the stand-in's maps behind a server that holds each download until the page has changed
		server.stop();
		server = null;
		// This server is only used as the handler: its own HttpServer is never started, and the
		// held server below calls handle.
		OneTouchDrawServer maps = new OneTouchDrawServer();
		Semaphore pageChanged = new Semaphore(0);
		// Same address and context path as the one the app uses, so HttpManager reaches this
		// server.
		HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		held.createContext("/OneTouchDrawServer/", exchange -> {
			// Each DownLoadFile request blocks here until the test releases a permit, while other
			// requests pass straight through.
			if (exchange.getRequestURI().getPath().endsWith("DownLoadFile"))
				pageChanged.acquireUninterruptibly();
			maps.handle(exchange);
		});
		// A cached pool serves the list requests on other threads while a download is held;
		// HttpServer's default executor uses one thread, so one held request would block every
		// other request.
		held.setExecutor(Executors.newCachedThreadPool());
		held.start();
		try {
			for (int i = 0; i < 11; i++)
				uploadOther();
			menu.pause();
			ActivityController<DownLoadActivity> screen = downloadScreen(10);
			// Starts the download of page 1, row 0 (map 1), then moves to page 2, whose row 0 is
			// map 11, before the download is answered.
			rowButton(screen, 0).performClick(); // map 1
			screen.get().findViewById(R.id.id_btn_next).performClick();
			waitFor("page 2", () -> list(screen).getAdapter().getCount() == 1);
			// Lets the held download answer only once page 2 is shown.
			pageChanged.release();
			waitFor("the toast", () -> "DownLoad Map Success".equals(ShadowToast.getTextOfLatestToast()));
			// The file is saved as map 1, and map 11, now at the same row, isn't marked in the
			// preference file "download".
			assertTrue(new File(mapDir(ChooseLevelActivity.DOWNLOAD_MAP_DIR), "1").exists());
			assertFalse(context().getSharedPreferences("download", 0).getBoolean("11", false));
		} finally {
			// A second release frees a handler that is still blocked if the test failed early, so
			// no handler thread stays waiting.
			pageChanged.release();
			held.stop(0);
		}
	}

	@Test
	public void downloadOfAMapTheServerLacksFails() throws Exception {
		uploadOther();
		menu.pause();
		ActivityController<DownLoadActivity> screen = downloadScreen(1);
		// The row was listed from the first server's answer, but the restarted server has no map
		// 1.
		server.stop();
		server = OneTouchDrawServer.start(8080); // a server without that map: status "500"
		rowButton(screen, 0).performClick();
		waitFor("the toast", () -> "DownLoad Map Failed".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download writes no file.
		assertFalse(new File(mapDir(ChooseLevelActivity.DOWNLOAD_MAP_DIR), "1").exists());
	}

	@Test
	public void serverDownShowsTheError() throws Exception {
		// Nothing listens on port 8080, so the list request fails to connect; the test expects the
		// toast to carry that error's message, which contains "refused".
		server.stop();
		server = null;
		menu.get().findViewById(R.id.id_btn_downloadmap).performClick();
		ActivityController<DownLoadActivity> screen = follow(menu, DownLoadActivity.class);
		waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
		// The screen stays open, with an empty list and with neither paging button clickable.
		assertFalse(screen.get().isFinishing());
		assertEquals(0, list(screen).getAdapter().getCount());
		assertFalse("no page to go to", screen.get().findViewById(R.id.id_btn_previous).isClickable());
		assertFalse(screen.get().findViewById(R.id.id_btn_next).isClickable());
	}
}
