/*
 * Starts the app through TestSupport.startApp, as the launcher would, and checks that the menu
 * holds the shared banner LogoActivity.mAdView as the first child of ad_mainmenu and shows the
 * start-game button. The printed line names the screen that was reached.
 */
package com.telviza.onedraw;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start, as the launcher does it: LogoActivity, then the main menu with the banner. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void logoLeadsToMenuWithTheBanner() {
		ActivityController<MenuActivity> menu = TestSupport.startApp();
		LinearLayout ad = menu.get().findViewById(R.id.ad_mainmenu);
		assertSame(LogoActivity.mAdView, ad.getChildAt(0));
		assertTrue(menu.get().findViewById(R.id.id_btn_startgame).isShown());
		System.out.println("Started: " + menu.get().getClass().getSimpleName()
				+ " with the banner in ad_mainmenu");
	}
}
