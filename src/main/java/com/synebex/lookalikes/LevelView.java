package com.synebex.lookalikes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LevelView extends RelativeLayout {
	private static final String TAG = "[Look-a-Likes]";

	/**
	 * These hold the last view built for each side; static methods draw on both, so both must
	 * exist first.
	 */
	private static LevelView imageL, imageR;

	public static final String SIDE_LEFT = "LEFT";
	public static final String SIDE_RIGHT = "RIGHT";

	public static final int VIEW_LEFT = 0;
	public static final int VIEW_RIGHT = 1;

	public static final int VIEW_READY = 0;
	public static final int VIEW_DONE = 1;
	public static final int VIEW_TOUCH = 2;

	public static int COLOR_BLUE = Color.rgb(15, 124, 201);
	public static int COLOR_GREEN = Color.rgb(15, 201, 24);
	public static int COLOR_RED = Color.rgb(208, 17, 14);

	// Emboss the differences
	private static EmbossMaskFilter emboss = new EmbossMaskFilter(new float[] {
			1, 4, 3 }, 0.25f, 3f, 6f);

	private final int mySideInt;

	private final ImageView mImage;
	/**
	 * Every level is handled as exactly five changes; setLevel reads indexes 0 to 4 of
	 * level.changes.
	 */
	private final ImageView[] mChanges = new ImageView[5];
	private final ImageView[] mCircles = new ImageView[5];
	private RelativeLayout debug;

	// The active level
	public static Level mLevel;

	private final String myPosition;
	/**
	 * Bounds, sides and found state are static, so both views share them and a change index means
	 * the same change on each side.
	 */
	private static RectF[] mBounds = new RectF[5];
	private static Rect[] mAdjustedBounds = new Rect[5];
	// which side the change is on
	private static final String[] changeSides = new String[5];

	// Width of the found Change Stroke
	static float strokeWidth;
	// Original resolution of 480x480
	private static final float IMAGE_ORIG_SIZE = 480f;
	private float mWidth, mHeight;
	private static float mScaleW, mScaleH;
	static int decodeScale;
	static int changeMinSize;
	private static Boolean[] found = new Boolean[5];

	/*
	 * Handler that comes from the GameActivity to alert when the views are
	 * ready and when they are done loading a level
	 */
	private static GameActivity.LevelViewHandler gameHandler;

	public static void setHandler(GameActivity.LevelViewHandler handler) {
		gameHandler = handler;
	}

	private static final Intent iChangeFound = new Intent(App.ACTION_GAME);
	private static final Intent iViewReady = new Intent(App.ACTION_GAME);
	static {
		iChangeFound.putExtra(App.Extras.CHANGE_FOUND, true);
		iViewReady.putExtra(App.Extras.VIEW_READY, true);
	}

	public LevelView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		// Any tag other than LEFT makes this the right view.
		myPosition = (String) getTag();
		if (myPosition.equals(SIDE_LEFT)) {
			imageL = this;
			mySideInt = VIEW_LEFT;
		} else {
			imageR = this;
			mySideInt = VIEW_RIGHT;
		}

		// Make everything visible on the multiple layers
		setClipChildren(false);

		// Image to contain the entire image
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mImage.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Children are added image first, then changes, then circles, so later ones draw over
		// earlier ones.
		addView(mImage);
		mImage.setBackgroundColor(Color.TRANSPARENT);

		// Images of the differences, layered over the entire image
		for (int i = 0; i < 5; i++) {
			mChanges[i] = new ImageView(context);
			mChanges[i].setScaleType(ImageView.ScaleType.FIT_XY);
			mChanges[i].setBackgroundColor(Color.TRANSPARENT);
			mChanges[i].setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView(mChanges[i]);
		}
		// Circle around difference that shows when it's found
		for (int i = 0; i < 5; i++) {
			mCircles[i] = new ImageView(context);
			mCircles[i].setBackgroundColor(Color.TRANSPARENT);
			mCircles[i].setOnTouchListener(onTouch);
			// Pad the ImageView so the Circle doesn't touch the outside
			// This means the circles won't touch the side of the screen/view
			int strokePadding = (int) (strokeWidth / 2);
			// Padding uses strokeWidth as it is when the view is built.
			mCircles[i].setPadding(strokePadding, strokePadding, strokePadding,
					strokePadding);
			// onTouch reads this tag back as the change index.
			mCircles[i].setTag(i);
			addView(mCircles[i]);
		}
	}

	private static final OnTouchListener onTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int iChange = (Integer) v.getTag();
			// A change already found ignores further touches and returns false.
			if (found[iChange] == false) {
				found[iChange] = true;
				imageL.displayChange(iChange, COLOR_BLUE);
				imageR.displayChange(iChange, COLOR_BLUE);

				// The shared intent is reused, so this index overwrites the previous one.
				iChangeFound.putExtra(App.Extras.CHANGE_FOUND_INDEX, iChange);
				v.getContext().sendBroadcast(iChangeFound);
				return true;
			}
			return false;
		}
	};

	public static void changeNotFound(int iChange) {
		imageL.displayChange(iChange, COLOR_RED);
		imageR.displayChange(iChange, COLOR_RED);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// mScaleW and mScaleH map 480-pixel image coordinates to view pixels; for example, a
		// 720-pixel width gives 1.5.
		mWidth = w; // new width
		mHeight = h; // new height
		// Scale of the original image to this view
		mScaleW = mWidth / IMAGE_ORIG_SIZE;
		// decodeScale is set only while it is below 1, so later size changes keep the first value.
		// A 240x240 view gives 2/(0.5+0.5)=2; a 720x720 view gives 0, which is clamped to 1.
		mScaleH = mHeight / IMAGE_ORIG_SIZE;

		// This needs to be done even if no level is set
		if (decodeScale < 1) {
			// Target is 1, so decode is 2 ... 1/(2) size
			decodeScale = (int) (2 / (mScaleW + mScaleH));
			// The decode scale can't be smaller than 1
			decodeScale = (decodeScale < 1) ? 1 : decodeScale;
		}

		// dispatchMessage runs the handler on this thread, and readiness is reported on every size
		// change.
		Message msg = gameHandler.obtainMessage(VIEW_READY);
		msg.arg1 = mySideInt;
		gameHandler.dispatchMessage(msg);
	}

	/**
	 * Reads mBounds and the shared scale, so call this only after mBounds is filled and a size is
	 * known.
	 */
	private static synchronized void adjustBounds() {
		// Calculate the adjusted bounds for the Loaded Image
		for (int i = 0; i < 5; i++) {
			mAdjustedBounds[i] = new Rect();
			mAdjustedBounds[i].left = (int) (mBounds[i].left * mScaleW);
			mAdjustedBounds[i].right = (int) (mBounds[i].right * mScaleW);
			mAdjustedBounds[i].top = (int) (mBounds[i].top * mScaleH);
			mAdjustedBounds[i].bottom = (int) (mBounds[i].bottom * mScaleH);

			// making the region at least changeMinSize
			int dw = mAdjustedBounds[i].width() - changeMinSize;
			int dh = mAdjustedBounds[i].height() - changeMinSize;
			// negative is how much smaller it is, so don't accidentally add in
			// that case
			dw = (dw < 0) ? dw / 2 : 0;
			dh = (dh < 0) ? dh / 2 : 0;

			// compensate for strokeWidth inside of the change item
			dw -= strokeWidth;
			// The compound assignment truncates the float result back to int.
			dh -= strokeWidth;

			// Negative insets grow the rect. A 20x20 region with changeMinSize 40 and strokeWidth
			// 4 gives -10-4=-14, so it becomes 48x48.
			mAdjustedBounds[i].inset(dw, dh);
		}
	}

	public static void GiftChange(final int i) {
		imageL.displayChange(i, COLOR_GREEN);
		imageR.displayChange(i, COLOR_GREEN);
	}

	private void displayChange(int iChange, int color) {
		// The circle is the one LevelLoader stored as this change's tag, so this side must have
		// finished loading.
		ShapeDrawable sd = (ShapeDrawable) mChanges[iChange].getTag();
		Paint p = sd.getPaint();
		p.setColor(color);
		// setColor also sets alpha, so the alpha is reapplied after it.
		p.setAlpha(180);
		mCircles[iChange].setImageDrawable(sd);
		// Keeps the circle above the change layers.
		mCircles[iChange].bringToFront();
	}

	private void setCircleBounds(ImageView imageView, Rect bounds) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		lp.leftMargin = bounds.left;
		lp.topMargin = bounds.top;
		lp.width = bounds.width();
		lp.height = bounds.height();
		// Right and bottom margins depend on the size from onSizeChanged.
		lp.rightMargin = (int) mWidth - bounds.right;
		lp.bottomMargin = (int) mHeight - bounds.bottom;
		imageView.requestLayout();
	}

	// The image is 480x480
	// But the view is MATCH_PARENT, so the change bounds are scaled to it
	public static void setLevel(final Level level) {
		Thread ui = new Thread() {
			@Override
			public void run() {
				mLevel = level;
				for (int i = 0; i < 5; i++) {
					Level.Change c = level.changes.get(i);
					// Each change shows on a random side; the shared array keeps both views in
					// agreement.
					changeSides[i] = (Math.random() < 0.5) ? SIDE_LEFT
							: SIDE_RIGHT;
					mBounds[i] = new RectF(c.x, c.y, c.x + c.w, c.y + c.h);
					found[i] = c.found;
				}

				// Bounds are adjusted before loading, because the loaders size circles from
				// mAdjustedBounds.
				LevelView.adjustBounds();
				imageL.loadLevel(mLevel);
				imageR.loadLevel(mLevel);
			}
		};
		ui.start();
	}

	private void loadLevel(final Level level) {
		// Use the Asynchronous Task to reload the images
		LevelLoader loader = new LevelLoader(this);
		loader.execute(level);
	}

	/**
	 * Creates the circles for the changes of a level and, once done, sets the
	 * level's images and circles on the view.
	 */
	private class LevelLoader extends AsyncTask<Level, Void, Level> {
		// Circles around the Changes in the image
		private final ShapeDrawable[] circles = new ShapeDrawable[5];
		private final LevelView view;

		public LevelLoader(final LevelView image) {
			view = image;
		}

		@Override
		protected Level doInBackground(Level... params) {
			final Level level = params[0];
			// A null level yields null, and onPostExecute then leaves the view unchanged.
			if (level != null) {
				// Create the circles based on size of the included changes
				for (int i = 0; i < 5; i++) {
					circles[i] = new ShapeDrawable(new OvalShape());
					circles[i].setIntrinsicWidth(mAdjustedBounds[i].width());
					circles[i].setIntrinsicHeight(mAdjustedBounds[i].height());

					// Draw the circle of color found color
					Paint p = circles[i].getPaint();
					p.setColor(COLOR_BLUE);
					p.setStrokeWidth(strokeWidth);
					p.setStyle(Paint.Style.STROKE);
					p.setMaskFilter(LevelView.emboss);
					p.setAntiAlias(true);
					p.setAlpha(180);
				}
			}
			return level;
		}

		@Override
		protected void onPostExecute(final Level level) {
			if (level != null) {
				// Remove any current image
				view.mImage.setImageDrawable(null);
				view.mImage.setImageDrawable(level.drawable);

				for (int i = 0; i < 5; i++) {
					// Remove the last difference set
					view.mChanges[i].setImageDrawable(null);

					// Set the Difference on the side it is, otherwise leave it
					// blank
					if (myPosition.equals(changeSides[i])) {
						// Only the matching side shows the difference image; the other shows the
						// base image there.
						view.mChanges[i].setImageDrawable(level.drawables[i]);
					}
					// displayChange later reads this circle back from the tag.
					view.mChanges[i].setTag(circles[i]);

					// Remove current circle
					view.mCircles[i].setImageDrawable(null);
					setCircleBounds(view.mCircles[i], mAdjustedBounds[i]);

					// If this change is found, indicated
					if (level.changes.get(i).found)
						view.mCircles[i].setImageDrawable(circles[i]);

					// This is inside the loop, so VIEW_DONE is sent five times per side for each
					// load.
					Message msg = gameHandler.obtainMessage(VIEW_DONE);
					msg.arg1 = mySideInt;
					gameHandler.sendMessage(msg);
				}
			}
		}
	}
}
