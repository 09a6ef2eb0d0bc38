/*
 * Shows one help text in a scrollable TextView, chosen by the integer extra HELP_TAG that other
 * activities fill with the HELP_ constants. Types without a case in the switch, including the
 * default 0 used when the extra is absent, leave the text the layout gives the view. While resumed
 * it shows the shared LogoActivity.mAdView at index 0 of its ad container and gives it back on
 * pause.
 */
package com.telviza.onedraw;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpActivity extends Activity {

	/**
	 * This is the extra key and its values: callers put one of these ints under HELP_TAG, and
	 * onCreate switches on it to pick a text.
	 */
	public static final String HELP_TAG = "helptype";
	public static final int HELP_CUSTOM_PLAY_CHOOSE = 1;
	public static final int HELP_CUSTOM_EDIT = 2;
	public static final int HELP_DOWNLOAD_CHOOSE = 3;
	public static final int HELP_CUSTOM_EDIT_CHOOSE = 4;

	/**
	 * The texts are plain strings with \n line breaks and are set on the TextView exactly as
	 * written.
	 */
	public static final String HELP_STRING_CUSTOM_PLAY_CHOOSE = "Instruction:\n"
		+ "The new Map will shown as yellow, you need to play it yourselp to verify the map is valid\n"
		+ "Instruction:\n"
		+ "Single Tap:\nto play the map\n\n"
		+ "Double Click:\nEdit the Map:\n\n"
		+ "Long press:\nUpload the Map to server\n\n"
		+ "Note:The Map Need verified before upload.\n"
		+ "The Map will be reviewed after uploaded, Only Hard and full of imagenation Map will"
		+ " be available to other players\n";

	public static final String HELP_STRING_CUSTOM_EDIT = "Edit Image Map to challenge other players\n\n"
		+ "Instruction:\n\n"
		+ "Single Tap:\n"
		+ "On Point: the point will change from normal(cyan) to jump(yellow) to change direction(green) to one-way(red)\n"
		+ "On Line: the line will change from normal(cyan) to double(red) to change direction(green) to one-way-O(O) to one-way-X(X)\n\n"
		+ "Double Tap:\n"
		+ "On Line: Add or change direction of arrow\n\n"
		+ "Drag: to draw a line\n\n"
		+ "Long Press:\n"
		+ "Delete a Line or Point\n\n"
		+ "Rules:\n"
		+ "1.The Jump Point(Yellow) must be 0 or 2, and it's better has no line connect the two\n"
		+ "2.The change direcion point(Green) must be 0 or 1, and it must match the count of change direction line(grenn)\n"
		+ "3.The one way point(Red) must be 0 or 1, and it must match the count of One Way Line(X and O)\n";

	public static final String HELP_STRING_CUSTOM_EDIT_CHOOSE = "Instruction:\n"
		+ "Single Tap:\nTo Add a new map or edit a exist map\n\n"
		+ "Long Press:\nDelete a Map\n";

	private LinearLayout adParent = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		adParent = (LinearLayout) findViewById(R.id.ad_help);
		TextView help = (TextView)findViewById(R.id.id_text_help);
		// ScrollingMovementMethod lets the TextView scroll its own text, and turning off scrollbar
		// fading keeps the scrollbar visible for the longer texts.
		help.setMovementMethod(ScrollingMovementMethod.getInstance());
		help.setScrollbarFadingEnabled(false);

		// This is 0 when the extra is missing, and 0 matches none of the cases below.
		int type = getIntent().getIntExtra(HELP_TAG,0);

		switch(type){
		case HELP_CUSTOM_PLAY_CHOOSE:{
			help.setText(HELP_STRING_CUSTOM_PLAY_CHOOSE);
			}break;
		case HELP_CUSTOM_EDIT:{
			help.setText(HELP_STRING_CUSTOM_EDIT);
			}break;
		case HELP_CUSTOM_EDIT_CHOOSE:{
			help.setText(HELP_STRING_CUSTOM_EDIT_CHOOSE);
			}break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The shared ad view is removed here so that it has no parent when the next activity adds
		// it; adding it while it is still attached would throw IllegalStateException.
		adParent.removeViewAt(0);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// The view goes in at index 0, the same index the removal on pause takes out.
		adParent.addView(LogoActivity.mAdView, 0);
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
