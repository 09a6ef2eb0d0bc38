package com.telviza.onedraw.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telviza.onedraw.ChooseLevelActivity;
import com.telviza.onedraw.R;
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
import com.telviza.onedraw.items.PointTransparent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * The custom map editor. The map is kept as the codes of the map file that MainGameView reads: a
 * point code for each of the 9 x 7 cells and rows of r1, c1, r2, c2, type for the lines. The point
 * and line items are rebuilt from the codes after every change.
 */
public class MapEditView extends SurfaceView implements SurfaceHolder.Callback {

	// MainGameView holds at most 100 lines.
	private static final int MAX_LINES = 100;
	// Single tap on a line, indexed by its type: normal 1 and double 3 go on to change-direction 5,
	// the arrowed 2 to 4, then 5 to one-way O 6, 6 to one-way X 7 and 7 back to normal 1.
	private static final int[] NEXT_LINE_TYPE = { 0, 3, 4, 5, 5, 6, 7, 1 };

	private Context mContext;
	private EditThread thread;

	public MapEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		final SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		thread = new EditThread(mContext, holder);
	}

	public EditThread getThread() {
		return thread;
	}

	public void setLevel(int level) {
		thread.setLevel(level);
	}

	public void clear() {
		thread.clear();
	}

	public boolean writeMapToFile() {
		return thread.writeMapToFile();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		thread.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The map lives in its codes, so a new size only lays the items out again.
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!thread.isAlive()) {
			thread.setRunning(true);
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public class EditThread extends Thread {

		private int mWidth = 0;
		private int mHeight = 0;
		private int mInter = 0;
		private int mRound = 0;

		private boolean mRunning = false;
		private Context mContext = null;
		private SurfaceHolder mHolder = null;
		// 0 is a new map, which gets its number when it is first saved.
		private int mLevel = 0;

		private Bitmap mBackGround = null;
		private int mMapPoint[][] = new int[9][7];
		private int mMapLine[][] = new int[MAX_LINES][5];
		private int mLineNum = 0;
		private PointBase[][] mPoints = null;
		private LineBase[] mLines = null;

		// The cell a drag started on, as row * 7 + column, or -1.
		private int mDragCell = -1;
		private LineFollow mFollow = null;

		private class EditGestureListener extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				synchronized (mHolder) {
					int cell = findPoint((int) e.getX(), (int) e.getY());
					if (cell >= 0) {
						// normal 1 -> jump 2 -> change direction 3 -> one way 4 -> normal 1
						mMapPoint[cell / 7][cell % 7] = mMapPoint[cell / 7][cell % 7] % 4 + 1;
					} else {
						int k = findLine((int) e.getX(), (int) e.getY());
						if (k >= 0)
							mMapLine[k][4] = NEXT_LINE_TYPE[mMapLine[k][4]];
					}
					buildItems();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				synchronized (mHolder) {
					int k = findLine((int) e.getX(), (int) e.getY());
					if (findPoint((int) e.getX(), (int) e.getY()) < 0 && k >= 0) {
						int type = mMapLine[k][4];
						if (type == 1 || type == 3) {
							// adds an arrow: normal 1 -> 2, double 3 -> 4
							mMapLine[k][4] = type + 1;
						} else if (type == 2 || type == 4 || type == 5) {
							// turns the arrow round
							int[] line = mMapLine[k];
							mMapLine[k] = new int[] { line[2], line[3], line[0], line[1], type };
						}
						buildItems();
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				synchronized (mHolder) {
					// A long press is no drag, so lifting the finger elsewhere draws no line.
					mDragCell = -1;
					mFollow = null;
					int cell = findPoint((int) e.getX(), (int) e.getY());
					if (cell >= 0) {
						// The point goes with every line that ends at it.
						for (int k = mLineNum - 1; k >= 0; k--) {
							if (mMapLine[k][0] * 7 + mMapLine[k][1] == cell
									|| mMapLine[k][2] * 7 + mMapLine[k][3] == cell)
								removeLine(k);
						}
						mMapPoint[cell / 7][cell % 7] = 0;
					} else {
						int k = findLine((int) e.getX(), (int) e.getY());
						if (k >= 0)
							removeLine(k);
					}
					buildItems();
				}
			}
		}

		private GestureDetector mGestureDetector = new GestureDetector(new EditGestureListener());

		public EditThread(Context context, SurfaceHolder holder) {
			mContext = context;
			mHolder = holder;
		}

		public void setLevel(int level) {
			synchronized (mHolder) {
				mLevel = level;
				mMapPoint = new int[9][7];
				mLineNum = 0;
				if (level != 0)
					readMap();
				buildItems();
			}
		}

		/**
		 * Reads the map file in MainGameView's format: a "point" line, 9 rows of 7 point codes, a
		 * "line" line, then a row "r1,c1,r2,c2,type" per line.
		 */
		private void readMap() {
			File file = new File(mContext.getExternalFilesDir(null)
					+ ChooseLevelActivity.CUSTOM_MAP_DIR, String.valueOf(mLevel));
			try (BufferedReader rd = new BufferedReader(new FileReader(file))) {
				String lineStr = null;
				int row = 9;
				boolean getLine = false;
				while ((lineStr = rd.readLine()) != null) {
					lineStr = lineStr.trim();
					if (lineStr.length() == 0)
						continue;
					if (lineStr.equals("point")) {
						row = 0;
					} else if (lineStr.equals("line")) {
						getLine = true;
					} else if (getLine && mLineNum < MAX_LINES) {
						String[] values = lineStr.split(",");
						for (int k = 0; k < 5; k++)
							mMapLine[mLineNum][k] = Integer.parseInt(values[k]);
						mLineNum++;
					} else if (row < 9) {
						String[] values = lineStr.split(",");
						for (int k = 0; k < 7; k++)
							mMapPoint[row][k] = Integer.parseInt(values[k]);
						row++;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void clear() {
			synchronized (mHolder) {
				mMapPoint = new int[9][7];
				mLineNum = 0;
				buildItems();
			}
		}

		/**
		 * Builds the point and line items from the codes, at MainGameView's positions: cell (i, j)
		 * at x = j * mInter + mRound, y = i * mInter + 2 * mRound. Empty cells show as
		 * PointTransparent. Nothing is built before the surface has a size.
		 */
		private void buildItems() {
			if (mRound == 0)
				return;
			mPoints = new PointBase[9][7];
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 7; j++) {
					int x = j * mInter + mRound;
					int y = i * mInter + 2 * mRound;
					if (mMapPoint[i][j] == 1)
						mPoints[i][j] = new PointNormal(x, y, mRound);
					else if (mMapPoint[i][j] == 2)
						mPoints[i][j] = new PointJump(x, y, mRound);
					else if (mMapPoint[i][j] == 3)
						mPoints[i][j] = new PointChgDire(x, y, mRound);
					else if (mMapPoint[i][j] == 4)
						mPoints[i][j] = new PointOneWay(x, y, mRound);
					else
						mPoints[i][j] = new PointTransparent(x, y, mRound);
				}
			}
			mLines = new LineBase[mLineNum];
			for (int k = 0; k < mLineNum; k++) {
				PointBase start = mPoints[mMapLine[k][0]][mMapLine[k][1]];
				PointBase end = mPoints[mMapLine[k][2]][mMapLine[k][3]];
				if (mMapLine[k][4] == 2)
					mLines[k] = new LineDireNormal(start, end, mContext);
				else if (mMapLine[k][4] == 3)
					mLines[k] = new LineDoubleNormal(start, end, mContext);
				else if (mMapLine[k][4] == 4)
					mLines[k] = new LineDireDouble(start, end, mContext);
				else if (mMapLine[k][4] == 5)
					mLines[k] = new LineChgDire(start, end, mContext);
				else if (mMapLine[k][4] == 6)
					mLines[k] = new LineOneWayO(start, end, mContext);
				else if (mMapLine[k][4] == 7)
					mLines[k] = new LineOneWayX(start, end, mContext);
				else
					mLines[k] = new LineNormal(start, end, mContext);
			}
		}

		/** @return the point under (x, y) as row * 7 + column, or -1; empty cells are no point */
		private int findPoint(int x, int y) {
			int cell = findCell(x, y);
			return cell >= 0 && mMapPoint[cell / 7][cell % 7] != 0 ? cell : -1;
		}

		/** @return the cell under (x, y), empty or not, as row * 7 + column, or -1 */
		private int findCell(int x, int y) {
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 7; j++) {
					if (mPoints[i][j].isTouched(x, y))
						return i * 7 + j;
				}
			}
			return -1;
		}

		/** @return the index of the line under (x, y), or -1 */
		private int findLine(int x, int y) {
			for (int k = 0; k < mLineNum; k++) {
				if (mLines[k].isTouched(x, y))
					return k;
			}
			return -1;
		}

		private void removeLine(int k) {
			System.arraycopy(mMapLine, k + 1, mMapLine, k, mLineNum - k - 1);
			mLineNum--;
			mMapLine[mLineNum] = new int[5];
		}

		/**
		 * Adds a normal line between two cells; an empty end becomes a normal point. A line from a
		 * cell to itself, a second line between the same two cells and a line past MAX_LINES are
		 * not added.
		 */
		private void addLine(int from, int to) {
			if (from == to || mLineNum >= MAX_LINES)
				return;
			for (int k = 0; k < mLineNum; k++) {
				int start = mMapLine[k][0] * 7 + mMapLine[k][1];
				int end = mMapLine[k][2] * 7 + mMapLine[k][3];
				if ((start == from && end == to) || (start == to && end == from))
					return;
			}
			if (mMapPoint[from / 7][from % 7] == 0)
				mMapPoint[from / 7][from % 7] = 1;
			if (mMapPoint[to / 7][to % 7] == 0)
				mMapPoint[to / 7][to % 7] = 1;
			mMapLine[mLineNum++] = new int[] { from / 7, from % 7, to / 7, to % 7, 1 };
		}

		public void onTouchEvent(MotionEvent event) {
			synchronized (mHolder) {
				mGestureDetector.onTouchEvent(event);
				int x = (int) event.getX();
				int y = (int) event.getY();
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					mDragCell = findCell(x, y);
				} else if (action == MotionEvent.ACTION_MOVE && mDragCell >= 0) {
					mFollow = LineFollow.getInstance(mPoints[mDragCell / 7][mDragCell % 7],
							new PointNormal(x, y, mRound), mContext);
				} else if (action == MotionEvent.ACTION_UP) {
					int cell = findCell(x, y);
					if (mDragCell >= 0 && cell >= 0) {
						addLine(mDragCell, cell);
						buildItems();
					}
					mDragCell = -1;
					mFollow = null;
				}
			}
		}

		/**
		 * Checks the rules of HelpActivity.HELP_STRING_CUSTOM_EDIT and, when they hold, writes the
		 * map to the custom folder under its number, or the next free number for a new map, and
		 * marks it not yet verified.
		 * @return false, with nothing written, when a rule fails or the file can't be written
		 */
		public boolean writeMapToFile() {
			synchronized (mHolder) {
				int[] points = new int[5];
				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 7; j++)
						points[mMapPoint[i][j]]++;
				}
				int[] lines = new int[8];
				for (int k = 0; k < mLineNum; k++)
					lines[mMapLine[k][4]]++;
				// jump points come in a pair
				if (points[2] != 0 && points[2] != 2)
					return false;
				// one change direction point for one change direction line
				if (points[3] > 1 || points[3] != lines[5])
					return false;
				// one one-way point for one O line and one X line
				if (points[4] > 1 || lines[6] != points[4] || lines[7] != points[4])
					return false;

				File dir = new File(mContext.getExternalFilesDir(null)
						+ ChooseLevelActivity.CUSTOM_MAP_DIR);
				dir.mkdirs();
				int level = mLevel;
				if (level == 0) {
					for (String name : dir.list())
						level = Math.max(level, Integer.parseInt(name));
					level++;
				}

				StringBuilder sb = new StringBuilder("point\n");
				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 7; j++)
						sb.append(mMapPoint[i][j]).append(j < 6 ? "," : "\n");
				}
				sb.append("line\n");
				for (int k = 0; k < mLineNum; k++) {
					sb.append(mMapLine[k][0]).append(",").append(mMapLine[k][1]).append(",")
							.append(mMapLine[k][2]).append(",").append(mMapLine[k][3]).append(",")
							.append(mMapLine[k][4]).append("\n");
				}
				try (FileOutputStream fos = new FileOutputStream(new File(dir, String.valueOf(level)))) {
					fos.write(sb.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				mLevel = level;

				// The custom world shows it yellow until it is played through.
				SharedPreferences.Editor editor = mContext.getSharedPreferences("custom", Context.MODE_PRIVATE).edit();
				editor.putBoolean(String.valueOf(mLevel), false);
				editor.commit();
				return true;
			}
		}

		public void setSurfaceSize(int width, int height) {
			synchronized (mHolder) {
				mWidth = width;
				mHeight = height;
				mRound = mWidth / 32;
				mInter = (mWidth - 2 * mRound) / 6;

				mBackGround = BitmapFactory.decodeResource(
						MapEditView.this.getResources(), R.drawable.game_bg);
				mBackGround = Bitmap.createScaledBitmap(mBackGround, mWidth,
						mHeight, false);
				buildItems();
			}
		}

		public void setRunning(boolean run) {
			synchronized (mHolder) {
				mRunning = run;
			}
		}

		@Override
		public void run() {
			while (mRunning) {
				Canvas c = null;
				try {
					c = mHolder.lockCanvas(null);
					// lockCanvas returns null while the surface is not ready.
					if (c == null) {
						sleep(500);
						continue;
					}
					synchronized (mHolder) {
						c.drawBitmap(mBackGround, 0, 0, null);
						for (int k = 0; k < mLineNum; k++)
							mLines[k].draw(c);
						if (mFollow != null)
							mFollow.draw(c);
						for (int i = 0; i < 9; i++) {
							for (int j = 0; j < 7; j++)
								mPoints[i][j].draw(c);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						mHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
}
