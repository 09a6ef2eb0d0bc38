/*
 * Plays built-in level 1 from the chooser and several small custom maps, then checks line pass
 * counts, game state and saved progress by reading the game thread's fields through reflection.
 * passCounts and point read the thread's live items at call time, so each assertion sees every
 * stroke made so far and can compare items by identity. A custom map is loaded by writing file 1
 * of the custom folder and starting MainGameActivity in MODE 4.
 */
package com.telviza.onedraw;

import static com.telviza.onedraw.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.telviza.onedraw.items.LineBase;
import com.telviza.onedraw.items.LineOneWayX;
import com.telviza.onedraw.items.PointBase;
import com.telviza.onedraw.view.ChooseLevelView;
import com.telviza.onedraw.view.MainGameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The built-in world played from the chooser, and the rules of the game's touch handling. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Index i is the thread's i-th line item, so the expected arrays follow the order of the map's
	 * line entries.
	 */
	private static int[] passCounts(MainGameView view) throws Exception {
		LineBase[] lines = (LineBase[]) get(view.getThread(), "mLines");
		int[] counts = new int[lines.length];
		for (int i = 0; i < lines.length; i++)
			counts[i] = lines[i].getPassCount();
		return counts;
	}

	/**
	 * Returns the item the game itself holds, so assertSame can match it against mFollowStart or a
	 * line's start point.
	 */
	private static PointBase point(MainGameView view, int row, int col) throws Exception {
		return ((PointBase[][]) get(view.getThread(), "mPoints"))[row][col];
	}

	@Test
	public void levelOnePlayedThroughUnlocksTheNext() throws Exception {
		ActivityController<MenuActivity> menu = startApp();
		ActivityController<ChooseLevelActivity> chooser = world(menu, R.id.id_btn_inner);
		// Tile index 1 is level 2, and while level 1 is unpassed the tap must start nothing.
		tapTile(chooser, 1);
		assertNull("level 2 is locked", shadowOf(chooser.get()).getNextStartedActivity());
		tapTile(chooser, 0);
		ActivityController<MainGameActivity> game = follow(chooser, MainGameActivity.class);
		assertEquals(1, game.get().getIntent().getIntExtra("MODE", 0));
		MainGameView view = game.get().findViewById(R.id.id_main_game_view);
		surface(view, view.getThread(), true);

		stroke(view, new int[] { 2, 1 }, new int[] { 0, 3 }, new int[] { 2, 5 });
		// The stroke passes two lines, which drop from 1 to 0; the other four keep their single
		// pass.
		assertArrayEquals(new int[] { 1, 1, 1, 1, 0, 0 }, passCounts(view));
		touch(view, MotionEvent.ACTION_DOWN, 0, 0, 130, 950); // RESET
		// After RESET every line is back to one pass and the level stays open.
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1 }, passCounts(view));

		// This stroke passes all six lines once; the test then polls mState until it becomes
		// STATE_COMPLETE instead of checking it at once.
		stroke(view, new int[] { 2, 1 }, new int[] { 0, 3 }, new int[] { 2, 5 }, new int[] { 2, 1 },
				new int[] { 6, 1 }, new int[] { 6, 5 }, new int[] { 2, 5 });
		waitFor("the next panel", () -> {
			try {
				// get declares Exception, so any reflection failure is rethrown as AssertionError
				// inside the condition.
				return (Integer) get(view.getThread(), "mState") == MainGameView.GameThread.STATE_COMPLETE;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Passing level 1 stores 1 under "passed" in "prefs"; the end of the test checks that the
		// chooser then opens level 2.
		assertEquals(1, context().getSharedPreferences("prefs", 0).getInt("passed", 0));
		touch(view, MotionEvent.ACTION_DOWN, 0, 0, 400, 600); // NEXT
		assertEquals(2, get(view.getThread(), "mLevel"));
		assertEquals(MainGameView.GameThread.STATE_GAMEING, get(view.getThread(), "mState"));
		game.pause().stop().destroy();

		// The chooser comes back after the game is gone, and its surface is set up again before
		// its tiles are tapped.
		chooser.resume();
		ChooseLevelView chooserView = chooser.get().findViewById(R.id.id_choose_level_view);
		surface(chooserView, chooserView.getThread(), false);
		tapTile(chooser, 1);
		assertEquals("2", shadowOf(chooser.get()).getNextStartedActivity().getStringExtra("LEVEL"));
	}

	/** MainGameView on a custom map, sized, without frames; touches are handled at once. */
	private static MainGameView game(String... map) throws Exception {
		// Each call overwrites custom map 1, so a later game() replaces the earlier map.
		writeMap(ChooseLevelActivity.CUSTOM_MAP_DIR, "1", map);
		Intent intent = new Intent().putExtra("MODE", 4).putExtra("LEVEL", "1");
		ActivityController<MainGameActivity> game = Robolectric.buildActivity(MainGameActivity.class, intent).setup();
		MainGameView view = game.get().findViewById(R.id.id_main_game_view);
		surface(view, view.getThread(), false);
		game.pause();
		return view;
	}

	@Test
	public void eachLineTypePassesByItsRule() throws Exception {
		startApp().pause();
		// A(0,0) B(0,2) C(2,2): B-C double, C->A double with arrow, A->B arrow, C-A normal
		MainGameView view = game("0,0,1", "0,2,1", "2,2,1", "0,2,2,2,3", "2,2,0,0,4", "0,0,0,2,2", "2,2,0,0,1");
		stroke(view, new int[] { 0, 2 }, new int[] { 0, 0 }); // B -> A: against the arrow
		// These are the starting counts: 2 for each double line, 1 for each single one, since the
		// move against the arrow changes nothing.
		assertArrayEquals(new int[] { 2, 2, 1, 1 }, passCounts(view));
		stroke(view, new int[] { 2, 2 }, new int[] { 0, 0 }); // from B still: B-C, C->A
		// B to C and C to A each take one pass from their double lines, 2 -> 1.
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, passCounts(view));
		stroke(view, new int[] { 2, 2 }); // A -> C: not on C->A, so the normal line backwards
		assertArrayEquals(new int[] { 1, 1, 1, 0 }, passCounts(view));
		stroke(view, new int[] { 0, 0 }, new int[] { 0, 2 }, new int[] { 2, 2 }); // C->A, A->B, C-B
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, passCounts(view));
		stroke(view, new int[] { 0, 0 }); // C -> A a third time: refused
		// The refused move leaves the stroke anchored at C, the point it last reached.
		assertSame(point(view, 2, 2), get(view.getThread(), "mFollowStart"));
	}

	@Test
	public void pointsTurnSwapAndJump() throws Exception {
		startApp().pause();
		// change direction: A->B green, turned round at the green point G
		MainGameView view = game("0,0,1", "0,2,1", "2,1,3", "0,0,0,2,5", "0,0,2,1,1", "2,1,0,2,1");
		// A to G, G to B, then B back to A along the change direction line, which G has turned
		// round.
		stroke(view, new int[] { 0, 0 }, new int[] { 2, 1 }, new int[] { 0, 2 }, new int[] { 0, 0 });
		assertArrayEquals(new int[] { 0, 0, 0 }, passCounts(view));

		// one way: O on D-C, X on A-B, the red point W in the middle
		view = game("0,0,1", "0,2,1", "2,2,1", "2,0,1", "1,1,4", "2,0,2,2,6", "0,0,0,2,7", "2,0,1,1,1",
				"1,1,2,2,1", "0,0,2,0,1", "0,2,2,2,1");
		// Taken before stroking so the same items can be checked after the swap: index 0 is the O
		// line D-C and index 1 the X line A-B.
		LineBase[] lines = (LineBase[]) get(view.getThread(), "mLines");
		stroke(view, new int[] { 2, 0 }, new int[] { 1, 1 }, new int[] { 2, 2 }, new int[] { 2, 0 });
		assertSame("W swaps O onto A-B", point(view, 0, 0), lines[0].getStartPoint());
		assertSame("X now on D-C stops C -> D", point(view, 2, 2), get(view.getThread(), "mFollowStart"));
		assertFalse(((LineOneWayX) lines[1]).getDisappear());
		// From C: C to B, B to A over the O line now on A-B, then A to D.
		stroke(view, new int[] { 0, 2 }, new int[] { 0, 0 }, new int[] { 2, 0 });
		assertTrue("passing O makes X vanish", ((LineOneWayX) lines[1]).getDisappear());
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0 }, passCounts(view));

		// jump: reaching J1 goes on from J2; the file ends in a blank line
		view = game("0,0,1", "0,2,2", "4,2,2", "4,0,1", "0,0,0,2,1", "4,2,4,0,1", "");
		// After J1 the stroke carries on from J2, so D is reached over J2-D and both lines reach
		// 0.
		stroke(view, new int[] { 0, 0 }, new int[] { 0, 2 }, new int[] { 4, 0 });
		assertArrayEquals(new int[] { 0, 0 }, passCounts(view));
	}
}
