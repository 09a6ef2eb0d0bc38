/*
 * Runs a one-stroke drawing puzzle on a SurfaceView: a background thread loads a 9 by 7 grid of
 * points and the lines between them from a text map, draws them over and over, and turns touches
 * into a path traced from point to point. The view passes touches, level and mode on to that
 * thread, and the mode picks bundled assets, a download directory or a custom directory as the map
 * source. Call order matters: the mode must be set before the surface is created, because start
 * reads the level list, and the level must be set before the first surfaceChanged, which sizes the
 * board and calls initMap. Map reloads, touch handling and each frame all lock the SurfaceHolder.
 * When no line has a pass count left, a next button appears and the pass is recorded in shared
 * preferences or sent through AsyncHttpRequest.
 */
package com.telviza.onedraw.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telviza.onedraw.ChooseLevelActivity;
import com.telviza.onedraw.R;
import com.telviza.onedraw.http.AsyncHttpRequest;
import com.telviza.onedraw.items.LineBase;
import com.telviza.onedraw.items.LineChgDire;
import com.telviza.onedraw.items.LineDireDouble;
import com.telviza.onedraw.items.LineDireNormal;
import com.telviza.onedraw.items.LineDoubleNormal;
import com.telviza.onedraw.items.LineFollow;
import com.telviza.onedraw.items.LineNormal;
import com.telviza.onedraw.items.LineOneWayO;
import com.telviza.onedraw.items.LineOneWayX;
import com.telviza.onedraw.items.PointBase;
import com.telviza.onedraw.items.PointChgDire;
import com.telviza.onedraw.items.PointJump;
import com.telviza.onedraw.items.PointNormal;
import com.telviza.onedraw.items.PointOneWay;
import com.telviza.onedraw.util.CONSTANTS;
import com.telviza.onedraw.util.SoundUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Owns a single GameThread, which is created with the view and started on the first
 * surfaceCreated.
 */
public class MainGameView extends SurfaceView implements SurfaceHolder.Callback {

	private Context mContext;
	private GameThread thread;
	/**
	 * Set after the first size change or a surface destruction and never cleared, so the board is
	 * laid out and its map loaded only once.
	 */
	private boolean isPaused = false;

	public MainGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		final SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		thread = new GameThread(mContext, holder);
	}

	public GameThread getThread() {
		return thread;
	}

	public void setLevel(int level) {
		thread.setLevel(level);
	}

	public void setMode(int mode) {
		thread.setMode(mode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		thread.onTouchEvent(event);
		// Returning true for every event keeps ACTION_MOVE events arriving after ACTION_DOWN,
		// which the drag needs.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Only the first call sizes the board; later size changes keep the layout computed then.
		if (!isPaused) {
			thread.setSurfaceSize(width, height);
		}
		isPaused = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A thread can be started only once, so a surface created again leaves the running thread
		// alone.
		if (!thread.isAlive()) {
			thread.setRunning(true);
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isPaused = true;
	}

	/**
	 * Holds the loaded map, the traced path and the drawing resources, and runs the render loop;
	 * every public setter and the touch handler lock mHolder, as each frame does.
	 */
	public class GameThread extends Thread {

		/**
		 * Surface size in pixels, from setSurfaceSize.
		 */
		private int mWidth = 0;
		private int mHeight = 0;
		/**
		 * Pixel gap between neighbouring grid columns; the row gap mInterY is set to the same
		 * value.
		 */
		private int mInterX = 0;
		private int mInterY = 0;
		/**
		 * Width divided by 32; used as the margin unit and given to every point's constructor.
		 */
		private int mRound = 0;

		private boolean mRunning = false;
		private Context mContext = null;
		private SurfaceHolder mHolder = null;
		private int mLevel = 0;
		// used for continuous level
		private String mLevelList[] = null;
		/**
		 * Position of mLevel in mLevelList, and the next button loads the entry after it.
		 */
		private int mLevelIndex = 0;
		private int mLevelTotal = 0;
		/**
		 * Compared with ChooseLevelView.MODE_INNER, MODE_DOWNLOAD and MODE_CUSTOM_PLAY to choose
		 * where maps are read from.
		 */
		private int mMode = 0;// official map or user map

		// background
		private Bitmap mBackGround = null;
		private Drawable mReset = null;
		private Drawable mNextBackGround = null;
		private Drawable mNextButton = null;

		private PointBase[][] mPoints = null;
		/**
		 * Raw cell codes from the map file, 0 for an empty cell and 1 to 4 for the point types.
		 */
		private int mMapPoint[][] = null;
		/**
		 * Room for 100 line rows of five numbers: start row, start column, end row, end column and
		 * line type.
		 */
		private int mMapLine[][] = null;
		private LineBase[] mLines = null;
		private int mLineNum = 0;
		/**
		 * Recomputed on every frame: true only while no line reports a pass count above zero.
		 */
		private boolean mFinished = false;
		/**
		 * Makes onLevelComplete act once per loaded map.
		 */
		private boolean mFinishHandled = false;
		private int mState = 0;
		public final static int STATE_GAMEING = 0;
		public final static int STATE_COMPLETE = 1;

		/**
		 * mFollowStart is the point the path has reached, and mFollow is the line drawn from there
		 * to the finger.
		 */
		private LineFollow mFollow = null;
		private PointBase mFollowStart = null;

		/**
		 * At most two jump points per map; they are paired only when both are present.
		 */
		private PointJump[] mPointJump = null;
		private int mPointJumpNum = 0;
		/**
		 * These keep the last line of type 5, 6 and 7 from the map for the special point rules in
		 * onTouchEvent.
		 */
		private LineChgDire mLineChangeDire = null;

		private LineOneWayO mLineOneWayO = null;
		private LineOneWayX mLineOneWayX = null;

		private Paint mLevelPaint = null;

		public GameThread(Context context, SurfaceHolder holder) {
			mContext = context;
			mHolder = holder;
		}

		@Override
		public synchronized void start() {
			String file_path = null;
			File file = null;
			try {
				if (mMode == ChooseLevelView.MODE_INNER) {
					mLevelList = mContext.getAssets().list("level");
					Arrays.sort(mLevelList, new CONSTANTS.StringComparator());
					mLevelIndex = 0;
					mLevelTotal = mLevelList.length;
				} else if (mMode == ChooseLevelView.MODE_DOWNLOAD) {
					file_path = mContext.getExternalFilesDir(null)
							+ ChooseLevelActivity.DOWNLOAD_MAP_DIR;
					file = new File(file_path);
					// File.list returns null for a missing directory; the sort then throws, the
					// catch leaves mLevelTotal at 0, and no next level is offered.
					mLevelList = file.list();
					Arrays.sort(mLevelList, new CONSTANTS.StringComparator());
					mLevelIndex = 0;
					mLevelTotal = mLevelList.length;
				} else if (mMode == ChooseLevelView.MODE_CUSTOM_PLAY) {
					file_path = mContext.getExternalFilesDir(null)
							+ ChooseLevelActivity.CUSTOM_MAP_DIR;
					file = new File(file_path);
					mLevelList = file.list();
					Arrays.sort(mLevelList, new CONSTANTS.StringComparator());
					mLevelIndex = 0;
					mLevelTotal = mLevelList.length;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.start();
		}

		/**
		 * Resets all path state and rebuilds points and lines from the map file named by mLevel;
		 * it needs mInterX, mInterY and mRound from setSurfaceSize.
		 */
		private void initMap() {
			mState = STATE_GAMEING;

			mPoints = new PointBase[9][7];
			mMapPoint = new int[9][7];
			mMapLine = new int[100][5];
			mLineNum = 0;
			mFinished = false;
			mFollow = null;
			mFollowStart = null;
			mPointJump = new PointJump[2];
			mPointJumpNum = 0;
			mLineChangeDire = null;
			mLineOneWayO = null;
			mLineOneWayX = null;
			mFinishHandled = false;

			InputStream is = null;

			try {
				// Matches the file name to the level number; if no name matches, mLevelIndex keeps
				// its earlier value.
				for (int j = 0; j < mLevelTotal; j++) {
					if (mLevelList[j].equals(String.valueOf(mLevel))) {
						mLevelIndex = j;
						break;
					}
				}

				if (mMode == ChooseLevelView.MODE_INNER) {
					String file_path = "level/" + String.valueOf(mLevel);
					is = mContext.getAssets().open(file_path);
				} else if (mMode == ChooseLevelView.MODE_DOWNLOAD) {
					String file_path = mContext.getExternalFilesDir(null)
							+ ChooseLevelActivity.DOWNLOAD_MAP_DIR;
					File file = new File(file_path, String.valueOf(mLevel));
					is = new FileInputStream(file);
				} else if (mMode == ChooseLevelView.MODE_CUSTOM_PLAY) {
					String file_path = mContext.getExternalFilesDir(null)
							+ ChooseLevelActivity.CUSTOM_MAP_DIR;
					File file = new File(file_path, String.valueOf(mLevel));
					is = new FileInputStream(file);
				}
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				String lineStr = null;
				boolean getPoint = false;
				boolean getLine = false;
				int count = 0;
				// A "point" header is followed by nine rows of seven comma-separated codes, and a
				// "line" header by any number of five-number rows.
				while ((lineStr = rd.readLine()) != null) {
					lineStr = lineStr.trim();
					// A blank line, such as one at the end of the file, holds nothing to read.
					if (lineStr.length() == 0)
						continue;
					if (lineStr.equals("point")) {
						getPoint = true;
						continue;
					} else if (lineStr.equals("line")) {
						getLine = true;
						continue;
					}

					if (getPoint) {
						String[] lines = lineStr.split(",");
						for (int k = 0; k < 7; k++) {
							mMapPoint[count][k] = Integer.parseInt(lines[k]);
						}

						count++;
						// After the ninth grid row, more rows are no longer read as points.
						if (count >= 9)
							getPoint = false;
					}

					if (getLine) {
						String[] lines = lineStr.split(",");
						for (int k = 0; k < 5; k++) {
							mMapLine[mLineNum][k] = Integer.parseInt(lines[k]);
						}
						mLineNum++;
					}
				}
				if (rd != null)
					rd.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A map that can't be read is never saved or reported as passed.
				mFinishHandled = true;
			} finally {
				// The file is closed on every path, also when reading or parsing fails.
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A cell at row i and column j is placed at x = j * mInterX + mRound, y = i * mInterY
			// + 2 * mRound; with width 320 (mRound 10, mInterX 50), row 2 column 3 lands at (160,
			// 120).
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 7; j++) {
					if (mMapPoint[i][j] == 1)
						mPoints[i][j] = new PointNormal(j * mInterX + mRound, i
								* mInterY + 2 * mRound, mRound);
					else if (mMapPoint[i][j] == 2) {
						mPoints[i][j] = new PointJump(j * mInterX + mRound, i
								* mInterY + 2 * mRound, mRound);
						// A third jump point would overflow the two-slot array.
						mPointJump[mPointJumpNum++] = (PointJump) mPoints[i][j];
					} else if (mMapPoint[i][j] == 3)
						mPoints[i][j] = new PointChgDire(j * mInterX + mRound,
								i * mInterY + 2 * mRound, mRound);
					else if (mMapPoint[i][j] == 4)
						mPoints[i][j] = new PointOneWay(j * mInterX + mRound, i
								* mInterY + 2 * mRound, mRound);
				}
			}

			// Each line links the point objects at its two cells; a row naming an empty cell
			// passes null to the line.
			mLines = new LineBase[mLineNum];
			for (int i = 0; i < mLineNum; i++) {
				// Type codes 1 to 7 choose the line class; any other code leaves that slot null.
				if (mMapLine[i][4] == 1) {
					mLines[i] = new LineNormal(
							mPoints[mMapLine[i][0]][mMapLine[i][1]],
							mPoints[mMapLine[i][2]][mMapLine[i][3]], mContext);
				} else if (mMapLine[i][4] == 2) {
					mLines[i] = new LineDireNormal(
							mPoints[mMapLine[i][0]][mMapLine[i][1]],
							mPoints[mMapLine[i][2]][mMapLine[i][3]], mContext);
				} else if (mMapLine[i][4] == 3) {
					mLines[i] = new LineDoubleNormal(
							mPoints[mMapLine[i][0]][mMapLine[i][1]],
							mPoints[mMapLine[i][2]][mMapLine[i][3]], mContext);
				} else if (mMapLine[i][4] == 4) {
					mLines[i] = new LineDireDouble(
							mPoints[mMapLine[i][0]][mMapLine[i][1]],
							mPoints[mMapLine[i][2]][mMapLine[i][3]], mContext);
				} else if (mMapLine[i][4] == 5) {
					mLines[i] = new LineChgDire(
							mPoints[mMapLine[i][0]][mMapLine[i][1]],
							mPoints[mMapLine[i][2]][mMapLine[i][3]], mContext);
					mLineChangeDire = (LineChgDire) mLines[i];
				} else if (mMapLine[i][4] == 6) {
					mLines[i] = new LineOneWayO(
							mPoints[mMapLine[i][0]][mMapLine[i][1]],
							mPoints[mMapLine[i][2]][mMapLine[i][3]], mContext);
					mLineOneWayO = (LineOneWayO) mLines[i];
				} else if (mMapLine[i][4] == 7) {
					mLines[i] = new LineOneWayX(
							mPoints[mMapLine[i][0]][mMapLine[i][1]],
							mPoints[mMapLine[i][2]][mMapLine[i][3]], mContext);
					mLineOneWayX = (LineOneWayX) mLines[i];
				}
			}

			if (mPointJumpNum == 2) {
				mPointJump[0].setOtherJumpPoint(mPointJump[1]);
				mPointJump[1].setOtherJumpPoint(mPointJump[0]);
			}
		}

		/**
		 * Drives the path while the game runs, and in the complete state only the next button
		 * responds.
		 */
		public void onTouchEvent(MotionEvent event) {
			synchronized (mHolder) {
				int action = event.getAction();
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (mState == STATE_GAMEING) {
					if (action == MotionEvent.ACTION_DOWN
							|| action == MotionEvent.ACTION_MOVE) {
						// The reset button is checked before the points, so pressing it restarts
						// the map even over a point.
						if (mReset.getBounds().contains(x, y)) {
							SoundUtil.playReset();
							initMap();
							return;
						}

						for (int i = 0; i < 9; i++) {
							for (int j = 0; j < 7; j++) {
								if (mPoints[i][j] != null) {
									if (mPoints[i][j].isTouched(x, y)) {
										// The first touched point starts the path and draws a
										// zero-length follow line on it.
										if (mFollowStart == null) {
											mFollowStart = mPoints[i][j];
											mFollowStart.setIsStart();
											mFollow = LineFollow.getInstance(
													mFollowStart,
													mFollowStart, mContext);
										} else {
											// Staying on the current point does nothing.
											if (mFollowStart == mPoints[i][j])
												continue;
											// The first line that lets the path go from the
											// current point to the touched one is taken; the break
											// leaves only this line loop, and scanning of other
											// points goes on.
											for (int k = 0; k < mLineNum; k++) {
												if (mLines[k].canPass(
														mFollowStart,
														mPoints[i][j]) == LineBase.CAN_PASS) {
													// Crossing line O makes line X disappear.
													if (mLines[k] == mLineOneWayO)
														mLineOneWayX
																.setDisappear();

													// Reaching a jump point moves the path end to its
													// partner, so the next stroke starts there.
													if (mPoints[i][j] instanceof PointJump) {
														mFollowStart = ((PointJump) mPoints[i][j])
																.getOtherJumpPoint();
														mFollow = LineFollow
																.getInstance(
																		mFollowStart,
																		mPoints[i][j],
																		mContext);
														break;
													} else if (mPoints[i][j] instanceof PointChgDire) {
														// Reaching a change-direction point flips the map's
														// type-5 line.
														mLineChangeDire
																.changeDirection();
														mFollowStart = mPoints[i][j];
														mFollow = LineFollow
																.getInstance(
																		mFollowStart,
																		mPoints[i][j],
																		mContext);
														break;
													} else if (mPoints[i][j] instanceof PointOneWay) {
														// While line X is still shown, reaching a one-way
														// point swaps the endpoints of lines O and X.
														if (!mLineOneWayX
																.getDisappear()) {
															PointBase tmpStart = mLineOneWayO
																	.getStartPoint();
															PointBase tmpEnd = mLineOneWayO
																	.getEndPoint();
															mLineOneWayO
																	.setPoint(
																			mLineOneWayX
																					.getStartPoint(),
																			mLineOneWayX
																					.getEndPoint());
															mLineOneWayX
																	.setPoint(
																			tmpStart,
																			tmpEnd);
														}
														mFollowStart = mPoints[i][j];
														mFollow = LineFollow
																.getInstance(
																		mFollowStart,
																		mPoints[i][j],
																		mContext);
														break;
													}
													mFollowStart = mPoints[i][j];
													mFollow = LineFollow
															.getInstance(
																	mFollowStart,
																	mPoints[i][j],
																	mContext);
													break;
												}
											}
										}
									}
								}
							}
						}
						// Redraws the follow line from the path end to the finger through a
						// temporary point, so it tracks every move.
						mFollow = LineFollow
								.getInstance(mFollowStart, new PointNormal(x,
										y, mRound), mContext);
					}
				} else if (mState == STATE_COMPLETE) {
					if (mNextButton.getBounds().contains(x, y)) {
						// On the last level in the list the next button does nothing.
						if (mLevelIndex + 1 < mLevelTotal) {
							mLevel = Integer
									.valueOf(mLevelList[mLevelIndex + 1]);
							initMap();
						}
					}
				}
			}
		}

		public void setLevel(int level) {
			synchronized (mHolder) {
				mLevel = level;
			}
		}

		public void setMode(int mode) {
			synchronized (mHolder) {
				mMode = mode;
			}
		}

		public void setSurfaceSize(int width, int height) {
			// With width 320 and height 480: mRound 10, mInterX and mInterY 50, reset button (50,
			// 440, 80, 470), panel (20, 150, 300, 350), next button (150, 270, 290, 330).
			synchronized (mHolder) {
				mWidth = width;
				mHeight = height;
				mRound = mWidth / 32;
				mInterX = (mWidth - 2 * mRound) / 6;
				mInterY = mInterX;

				mBackGround = BitmapFactory.decodeResource(
						MainGameView.this.getResources(), R.drawable.game_bg);
				mBackGround = Bitmap.createScaledBitmap(mBackGround, mWidth,
						mHeight, false);

				Bitmap bitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.reset);
				mReset = new BitmapDrawable(bitmap);
				Rect r = new Rect(mInterX, mHeight - mInterY + mRound, mInterX
						+ mInterX - 2 * mRound, mHeight - mRound);
				mReset.setBounds(r);

				bitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.next_bg);
				mNextBackGround = new BitmapDrawable(bitmap);
				r = new Rect(2 * mRound, 3 * mInterY, 6 * mInterX, 7 * mInterY);
				mNextBackGround.setBounds(r);

				bitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.nextbtn);
				mNextButton = new BitmapDrawable(bitmap);
				r = new Rect(3 * mInterX, 5 * mInterY + 2 * mRound, 6
						* mInterX - mRound, 7 * mInterY - 2 * mRound);
				mNextButton.setBounds(r);

				mLevelPaint = new Paint();
				mLevelPaint.setAntiAlias(true);
				mLevelPaint.setStyle(Paint.Style.STROKE);
				mLevelPaint.setTextSize(2 * mRound);
				mLevelPaint.setColor(Color.CYAN);

				// The map is loaded here, after the grid spacing is known, because point positions
				// depend on it.
				initMap();
			}
		}

		public void setRunning(boolean run) {
			synchronized (mHolder) {
				mRunning = run;
			}
		}

		/**
		 * Runs from the render loop, inside the mHolder lock, when a frame finds no line left to
		 * pass.
		 */
		private void onLevelComplete() {
			if (!mFinishHandled) {
				SoundUtil.playPass();
				mFinishHandled = true;

				// Custom maps are marked as passed under their level name in the "custom"
				// preferences.
				if (mMode == ChooseLevelView.MODE_CUSTOM_PLAY) {
					SharedPreferences settings = mContext
							.getSharedPreferences("custom", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(String.valueOf(mLevel), true);
					editor.commit();
				} else if (mMode == ChooseLevelView.MODE_DOWNLOAD) {
					// A downloaded map's pass is sent through AsyncHttpRequest once per level, and
					// the "upload" preferences record that it was sent.
					SharedPreferences settings = mContext.getSharedPreferences(
							"upload", Context.MODE_PRIVATE);
					boolean isUploaded = settings.getBoolean(
							String.valueOf(mLevel), false);
					if (!isUploaded) {
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("filename", String.valueOf(mLevel));
						AsyncHttpRequest.asyncHttpRequest(
								"CommitPass?", params, null, null);

						// save it to config
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(String.valueOf(mLevel), true);
						editor.commit();
					}
				} else if (mMode == ChooseLevelView.MODE_INNER) {
					SharedPreferences settings = mContext.getSharedPreferences(
							"prefs", Context.MODE_PRIVATE);
					// "passed" stores the highest bundled level passed and is only ever raised:
					// after passing 5, passing 3 leaves it at 5.
					int level = settings.getInt("passed", 0);
					if (level < mLevel) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("passed", mLevel);
						editor.commit();
					}
				}
			}
		}

		@Override
		public void run() {
			while (mRunning) {
				// Starts true and is cleared below by any line that still has passes, so a map
				// with no lines counts as complete at once.
				mFinished = true;
				mCurrTime = System.currentTimeMillis();
				if (mCurrTime - mLastTime < 40) {
					mLastTime = mCurrTime;
					continue;
				}
				Canvas c = null;
				try {
					c = mHolder.lockCanvas(null);
					// No canvas is available while the surface is gone, so the loop waits a second
					// and tries again.
					if (c == null) {
						sleep(1000);
						continue;
					}
					synchronized (mHolder) {
						// Draw order is background, level number, reset button, lines, follow
						// line, then points on top.
						c.drawBitmap(mBackGround, 0, 0, null);
						c.drawText(String.valueOf(mLevel), 3 * mInterX, mHeight
								- mRound, mLevelPaint);
						mReset.draw(c);

						for (int i = 0; i < mLineNum; i++) {
							mLines[i].draw(c);
							if (mLines[i].getPassCount() > 0)
								mFinished = false;
						}

						if (mFollow != null)
							mFollow.draw(c);

						for (int i = 0; i < 9; i++) {
							for (int j = 0; j < 7; j++) {
								if (mPoints[i][j] != null)
									mPoints[i][j].draw(c);
							}
						}

						// The completion panel is drawn, and the state becomes STATE_COMPLETE,
						// which hands touches to the next button.
						if (mFinished) {
							mNextBackGround.draw(c);
							mNextButton.draw(c);
							onLevelComplete();
							mState = STATE_COMPLETE;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						// The canvas is posted in finally so the surface is unlocked even when
						// drawing throws.
						mHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		/**
		 * Millisecond times from System.currentTimeMillis, compared in run against the 40 ms
		 * interval.
		 */
		private long mLastTime = 0;
		private long mCurrTime = 0;
	}
}
