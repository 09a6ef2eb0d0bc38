/*
 * Drives the menus in Robolectric. Each button is clicked, the intent it starts is checked for its
 * MODE extra, and the screen is built from that intent so the test can check that it holds the
 * shared banner LogoActivity.mAdView. The help test builds level choosers straight from intents
 * for each MODE and reads the text that HelpActivity shows once the chooser's help menu item is
 * picked.
 */
package com.telviza.onedraw;

import static com.telviza.onedraw.TestSupport.follow;
import static com.telviza.onedraw.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main and play menus open their screens; the help screen shows each help text. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Clicks a button and checks the screen it opens, with its MODE and the banner. */
	private void open(ActivityController<? extends Activity> menu, int button, Class<? extends Activity> screen,
			int mode, int adParent) {
		menu.get().findViewById(button).performClick();
		// peekNextStartedActivity leaves the intent queued, so follow can still take it and build
		// the screen from it.
		Intent intent = shadowOf(menu.get()).peekNextStartedActivity();
		// A missing extra reads as 0, so the expected mode 0 for the download screen also holds
		// when no MODE is sent.
		assertEquals(mode, intent.getIntExtra("MODE", 0));
		ActivityController<? extends Activity> opened = follow(menu, screen);
		// The banner is one view kept in LogoActivity.mAdView, and it must be the first child of
		// the opened screen's ad layout.
		assertSame(LogoActivity.mAdView, ((LinearLayout) opened.get().findViewById(adParent)).getChildAt(0));
		// The opened screen is torn down and the menu resumed, because follow paused it, so the
		// next call starts from a resumed menu.
		opened.pause().stop().destroy();
		menu.resume();
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		ActivityController<MenuActivity> menu = startApp();
		// From the main menu, the map editor's chooser opens in mode 3 and the download screen
		// with mode 0.
		open(menu, R.id.id_btn_editmap, ChooseLevelActivity.class, 3, R.id.ad_chooselevel);
		open(menu, R.id.id_btn_downloadmap, DownLoadActivity.class, 0, R.id.ad_download);

		// Play opens the play submenu, whose three buttons give choosers in modes 1, 4 and 2.
		menu.get().findViewById(R.id.id_btn_startgame).performClick();
		ActivityController<SubPlayMenuActivity> play = follow(menu, SubPlayMenuActivity.class);
		open(play, R.id.id_btn_inner, ChooseLevelActivity.class, 1, R.id.ad_chooselevel);
		open(play, R.id.id_btn_custom, ChooseLevelActivity.class, 4, R.id.ad_chooselevel);
		open(play, R.id.id_btn_download, ChooseLevelActivity.class, 2, R.id.ad_chooselevel);
	}

	/** The help menu of a chooser of the given MODE: the text HelpActivity shows. */
	private String helpOf(int mode) {
		Intent intent = new Intent().putExtra("MODE", mode);
		ActivityController<ChooseLevelActivity> chooser = Robolectric.buildActivity(ChooseLevelActivity.class, intent).setup();
		// clickMenuItem selects the chooser's options-menu item without the menu being shown.
		shadowOf(chooser.get()).clickMenuItem(R.id.menu_settings_choose_level_help);
		ActivityController<HelpActivity> help = follow(chooser, HelpActivity.class);
		String text = ((TextView) help.get().findViewById(R.id.id_text_help)).getText().toString();
		// Only the help screen is paused here, because follow already paused the chooser.
		help.pause();
		return text;
	}

	@Test
	public void helpShowsTheTextOfEachHelpType() {
		// The app is started and its menu paused before the screens below are built directly from
		// intents.
		startApp().pause();
		// Modes 1 and 2 both expect the help_download_choose string resource, while modes 3 and 4
		// expect HelpActivity's constants.
		String layoutText = TestSupport.context().getString(R.string.help_download_choose);
		assertEquals(HelpActivity.HELP_STRING_CUSTOM_EDIT_CHOOSE, helpOf(3));
		assertEquals(HelpActivity.HELP_STRING_CUSTOM_PLAY_CHOOSE, helpOf(4));
		assertEquals(layoutText, helpOf(2));
		assertEquals(layoutText, helpOf(1));

		// The map editor, built with no intent, has its own help item, which shows
		// HELP_STRING_CUSTOM_EDIT.
		ActivityController<EditMapActivity> editor = Robolectric.buildActivity(EditMapActivity.class).setup();
		shadowOf(editor.get()).clickMenuItem(R.id.menu_settings_edit_map_help);
		ActivityController<HelpActivity> help = follow(editor, HelpActivity.class);
		assertEquals(HelpActivity.HELP_STRING_CUSTOM_EDIT,
				((TextView) help.get().findViewById(R.id.id_text_help)).getText().toString());
	}
}
