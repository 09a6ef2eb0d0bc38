/*
 * Drives MapEditView with drags, taps, double taps and long presses, then checks the saved map
 * file, the "custom" preferences and how the chooser lists, opens and deletes custom maps. Map
 * codes are read straight from the edit thread by reflection; x(col) and y(row) give screen
 * positions of grid cells, and a position midway between two cells falls on the line joining them.
 * Saving is started from EditMapActivity's menu or back dialog, and the tests expect a valid map
 * to finish the editor and a refused one to leave the file and preferences as they were.
 */
package com.telviza.onedraw;

import static com.telviza.onedraw.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.telviza.onedraw.view.ChooseLevelView;
import com.telviza.onedraw.view.MainGameView;
import com.telviza.onedraw.view.MapEditView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Making, saving, editing and deleting custom maps. */
@RunWith(RobolectricTestRunner.class)
public class MapEditTest {

	private ActivityController<MenuActivity> menu;

	@Before
	public void start() {
		menu = startApp();
	}

	/**
	 * writeMapToFile puts false here under a map's number until the map is played through.
	 */
	private SharedPreferences custom() {
		return context().getSharedPreferences("custom", 0);
	}

	@Test
	public void mapDrawnWithEachGestureSavesAndPlays() throws Exception {
		ActivityController<ChooseLevelActivity> chooser = chooser(menu, R.id.id_btn_editmap);
		// With no custom maps the list holds only the '+' tile, which opens the editor on a new
		// map.
		tapTile(chooser, 0); // the '+' of an empty list
		ActivityController<EditMapActivity> editor = follow(chooser, EditMapActivity.class);
		MapEditView view = editor.get().findViewById(R.id.id_map_edit_view);
		surface(view, view.getThread(), false);

		// a square A(2,1) B(2,5) C(6,5) D(6,1), a diagonal and a spur (0,3)
		drag(view, 2, 1, 2, 5);
		drag(view, 2, 5, 6, 5);
		drag(view, 6, 5, 6, 1);
		drag(view, 6, 1, 2, 1);
		drag(view, 2, 1, 2, 5); // no second line between the same cells
		drag(view, 2, 1, 2, 1); // no line from a cell to itself
		drag(view, 2, 1, 6, 5);
		drag(view, 2, 1, 0, 3);
		// Removing the diagonal at index 4 moves the spur down to index 4, so the square's lines
		// keep indices 0 to 3.
		longPress(view, x(2) + 50, y(3) + 50); // on the diagonal: deletes it
		// The spur's point goes back to code 0 along with its line, which leaves the saved row 0
		// all zeros.
		longPress(view, x(3), y(0)); // on the spur's point: deletes it and its line
		// NEXT_LINE_TYPE[1] is 3, so one tap makes A-B a double line.
		tap(view, x(3), y(2)); // top line: normal -> double
		tap(view, x(1), y(6)); // D: normal -> jump
		tap(view, x(1), y(6)); // D: jump -> change direction
		tap(view, x(3), y(6)); // bottom line: normal -> double
		// Two taps give 1 -> 3 -> 5, the change direction line that D's change direction point
		// needs.
		tap(view, x(3), y(6)); // bottom line: double -> change direction
		doubleTap(view, x(5), y(4)); // right line: arrow B -> C
		// The second double tap swaps the ends of the type 2 line, giving the row 6,5,2,5,2.
		doubleTap(view, x(5), y(4)); // right line: turned round, C -> B

		// The map has one change direction point and one type 5 line and no jump or one-way
		// points, so every check passes; with an empty folder the highest number is 0, so it is
		// saved as map 1.
		shadowOf(editor.get()).clickMenuItem(R.id.menu_settings_edit_map_save);
		assertTrue(editor.get().isFinishing());
		File saved = new File(mapDir(ChooseLevelActivity.CUSTOM_MAP_DIR), "1");
		assertEquals("point\n0,0,0,0,0,0,0\n0,0,0,0,0,0,0\n0,1,0,0,0,1,0\n"
				+ "0,0,0,0,0,0,0\n0,0,0,0,0,0,0\n0,0,0,0,0,0,0\n0,3,0,0,0,1,0\n"
				+ "0,0,0,0,0,0,0\n0,0,0,0,0,0,0\n"
				+ "line\n2,1,2,5,3\n6,5,2,5,2\n6,5,6,1,5\n6,1,2,1,1\n", read(saved));
		assertFalse(custom().getBoolean("1", true));

		// listed yellow in the custom world, and played there: A, B, A, D (turns C-D round), C, B
		editor.pause();
		ActivityController<ChooseLevelActivity> world = Robolectric.buildActivity(ChooseLevelActivity.class,
				new Intent().putExtra("MODE", 4)).setup();
		ChooseLevelView worldView = world.get().findViewById(R.id.id_choose_level_view);
		surface(worldView, worldView.getThread(), false);
		Object tile = ((java.util.List<?>) get(worldView.getThread(), "mItemList")).get(0);
		// An unverified map's tile is shown yellow.
		assertEquals(Color.YELLOW, get(tile, "mBgColor"));
		doubleTap(worldView, 89, 110);
		Intent edit = shadowOf(world.get()).getNextStartedActivity();
		assertEquals(EditMapActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("LEVEL"));
		tapTile(world, 0);
		ActivityController<MainGameActivity> game = follow(world, MainGameActivity.class);
		assertEquals(4, game.get().getIntent().getIntExtra("MODE", 0));
		MainGameView gameView = game.get().findViewById(R.id.id_main_game_view);
		surface(gameView, gameView.getThread(), true);
		// A-B is double, so it is passed twice (A to B and back); reaching D turns the C-D line
		// round so D to C can follow, and C to B goes with the arrow.
		stroke(gameView, new int[] { 2, 1 }, new int[] { 2, 5 }, new int[] { 2, 1 }, new int[] { 6, 1 },
				new int[] { 6, 5 }, new int[] { 2, 5 });
		// Playing the map through sets "1" to true.
		waitFor("the map played through", () -> custom().getBoolean("1", false));
		game.pause().stop().destroy();
	}

	@Test
	public void tapsCycleThroughTheKinds() throws Exception {
		menu.pause();
		ActivityController<EditMapActivity> editor = Robolectric.buildActivity(EditMapActivity.class).setup();
		MapEditView view = editor.get().findViewById(R.id.id_map_edit_view);
		surface(view, view.getThread(), false);
		drag(view, 0, 0, 0, 2);
		// These are the thread's own arrays: taps change cells in place, and turning a line round
		// puts a new row into the same outer array, so lines[0] still sees it.
		int[][] points = (int[][]) get(view.getThread(), "mMapPoint");
		int[][] lines = (int[][]) get(view.getThread(), "mMapLine");
		for (int code : new int[] { 2, 3, 4, 1 }) {
			// Each tap on point (0,0) gives code % 4 + 1: 1 -> 2 -> 3 -> 4 -> 1.
			tap(view, x(0), y(0));
			assertEquals(code, points[0][0]);
		}
		for (int type : new int[] { 3, 5, 6, 7, 1, 3 }) {
			// x(1), y(0) is the empty cell between the points, so findPoint misses and the tap
			// goes to the line: 1 -> 3 -> 5 -> 6 -> 7 -> 1 -> 3.
			tap(view, x(1), y(0));
			assertEquals(type, lines[0][4]);
		}
		doubleTap(view, x(1), y(0)); // double -> double with arrow
		assertEquals(4, lines[0][4]);
		tap(view, x(1), y(0));
		// NEXT_LINE_TYPE[4] is 5.
		assertEquals(5, lines[0][4]);
		doubleTap(view, x(1), y(0)); // turned round
		// A double tap on a type 5 line swaps its ends, so (0,0,0,2) becomes (0,2,0,0).
		assertArrayEquals(new int[] { 0, 2, 0, 0, 5 }, lines[0]);
		// Types 6 and 7 fall in neither double-tap branch, so the row stays as it was.
		for (int type : new int[] { 6, 7 }) {
			tap(view, x(1), y(0));
			doubleTap(view, x(1), y(0)); // no arrow on O and X lines
			assertArrayEquals(new int[] { 0, 2, 0, 0, type }, lines[0]);
		}
	}

	@Test
	public void mapBreakingARuleIsRefused() throws Exception {
		// Each map fails one check of writeMapToFile: the first counts points[2] = 1, neither 0
		// nor 2; the fifth counts points[3] = 2; the sixth has lines[6] = 1 but lines[7] = 0; the
		// last has points[4] = 2.
		String[][] maps = {
				{ "0,0,2" }, // one jump point
				{ "0,0,2", "0,2,2", "0,4,2" }, // three jump points
				{ "0,0,3" }, // a change direction point without its line
				{ "0,0,1", "0,2,1", "0,0,0,2,5" }, // a change direction line without its point
				{ "0,0,3", "0,2,3", "0,4,1", "0,0,0,2,5", "0,2,0,4,5" }, // two change direction points
				{ "0,0,4", "0,2,1", "0,0,0,2,6" }, // a one-way point without an X line
				{ "0,0,1", "0,2,1", "2,0,1", "0,0,0,2,6", "0,0,2,0,7" }, // O and X lines without a point
				{ "0,0,4", "0,2,4", "0,4,1", "2,0,1", "0,0,0,2,6", "0,0,2,0,7", "0,2,0,4,6", "0,4,2,0,7" } };
		menu.pause();
		for (int i = 0; i < maps.length; i++) {
			String name = String.valueOf(i + 1);
			writeMap(ChooseLevelActivity.CUSTOM_MAP_DIR, name, maps[i]);
			File file = new File(mapDir(ChooseLevelActivity.CUSTOM_MAP_DIR), name);
			String before = read(file);
			ActivityController<EditMapActivity> editor = Robolectric.buildActivity(EditMapActivity.class,
					new Intent().putExtra("LEVEL", name)).setup();
			editor.get().onBackPressed();
			// Back asks whether to save, and the positive button tries to save, which here brings
			// up the error dialog instead.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(0);
			assertEquals("There are errors in your map, please check follow the instruction.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse("map " + name, editor.get().isFinishing());
			// writeMapToFile returns before it opens the file or the preferences, so both stay as
			// they were.
			assertEquals(before, read(file));
			assertFalse(custom().contains(name));
			editor.pause().stop().destroy();
		}
	}

	@Test
	public void editedMapKeepsItsNumber() throws Exception {
		writeMap(ChooseLevelActivity.CUSTOM_MAP_DIR, "1", "0,0,1", "0,2,1", "0,0,0,2,1");
		// map 2's file ends in a blank line
		writeMap(ChooseLevelActivity.CUSTOM_MAP_DIR, "2", "0,0,1", "0,2,1", "2,2,1", "0,0,0,2,1", "0,2,2,2,1", "");
		ActivityController<ChooseLevelActivity> chooser = chooser(menu, R.id.id_btn_editmap);
		// Tile 1 is map 2.
		tapTile(chooser, 1);
		ActivityController<EditMapActivity> editor = follow(chooser, EditMapActivity.class);
		MapEditView view = editor.get().findViewById(R.id.id_map_edit_view);
		surface(view, view.getThread(), false);
		// x(2), y(1) is the empty cell (1,2) midway along the line, so the long press removes only
		// the line and keeps both points.
		longPress(view, x(2), y(1)); // deletes the line (0,2)-(2,2)
		// The editor holds level 2, so the map is written back to file 2 and not to a new number
		// 3.
		shadowOf(editor.get()).clickMenuItem(R.id.menu_settings_edit_map_save);

		File dir = mapDir(ChooseLevelActivity.CUSTOM_MAP_DIR);
		// File.list gives no fixed order, so the names are sorted before comparing; no map 3 was
		// made.
		assertArrayEquals(new String[] { "1", "2" }, new java.util.TreeSet<>(java.util.Arrays.asList(dir.list())).toArray());
		// The blank last line was skipped on reading, and only the remaining line is written.
		assertTrue(read(new File(dir, "2")).endsWith("line\n0,0,0,2,1\n"));
		assertTrue(editor.get().isFinishing());
	}

	@Test
	public void editListOpensAndDeletesMaps() throws Exception {
		writeMap(ChooseLevelActivity.CUSTOM_MAP_DIR, "1", "0,0,1");
		writeMap(ChooseLevelActivity.CUSTOM_MAP_DIR, "2", "0,0,1");
		ActivityController<ChooseLevelActivity> chooser = chooser(menu, R.id.id_btn_editmap);
		// With maps 1 and 2 listed, the '+' tile is index 2 and opens the editor with LEVEL "+".
		tapTile(chooser, 2);
		assertEquals("+", shadowOf(chooser.get()).getNextStartedActivity().getStringExtra("LEVEL"));
		tapTile(chooser, 0);
		assertEquals("1", shadowOf(chooser.get()).getNextStartedActivity().getStringExtra("LEVEL"));

		longPress(chooser.get().findViewById(R.id.id_choose_level_view), 140, 133);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to delete the Map!", shadowOf(dialog).getMessage().toString());
		// Confirming the question removes map 1's file.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertArrayEquals(new String[] { "2" }, mapDir(ChooseLevelActivity.CUSTOM_MAP_DIR).list());
		// The list closes up, so tile 0 now opens map 2.
		tapTile(chooser, 0);
		assertEquals("2", shadowOf(chooser.get()).getNextStartedActivity().getStringExtra("LEVEL"));
	}
}
