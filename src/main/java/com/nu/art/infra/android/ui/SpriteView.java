/*
 * Plays a sprite sheet on a TextureView. The bitmap is split into a columns × rows grid, and a
 * background thread (run) sleeps delayBetweenFrames, locks the canvas and draws the next cell
 * stretched to the view's measured size. Cells advance left to right, then top to bottom, wrapping
 * back to the first cell unless oneShot stops the thread after the last one. resetAnimView pauses
 * the thread and reloads the sheet but does not restart it, so resume or restart must follow. The
 * volatile playing flag is the only signal the thread reads to stop, and it frees the bitmap only
 * when that flag ends the loop.
 */
package com.nu.art.infra.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;

public class SpriteView
		extends TextureView
		implements Runnable {
	Thread animThread = null;
	volatile boolean playing;
	private boolean isMoving = false;

	@DrawableRes
	private int drawableResId;

	private int frameWidth = 426;
	private int frameHeight = 426;

	private int frameCount = 140;
	private int currentFrame = 0;
	private long lastFrameChangeTime = 0;
	private int columns = 19;
	private int rows = 8;
	private int frameLengthInMilliseconds = 1000;

	private Rect frameToDraw = new Rect(0, 0, 0, 0);

	RectF whereToDraw = new RectF(0F, 0F, getFrameWidth(), getFrameHeight());

	long fps;

	private long timeThisFrame;
	Bitmap bitmap;

	private boolean oneShot;

	Canvas canvas;

	Paint paint;

	/**
	 * Starts the thread at once; until resetAnimView sets delayBetweenFrames, each sleep is 0 ms.
	 */
	public SpriteView(Context context) {
		super(context);
		paint = new Paint();
		bitmap = BitmapFactory.decodeResource(getResources(), drawableResId);

		playing = true;
		resume();
	}

	private int currentXIndex;
	private int currentYIndex;

	/**
	 * Does not start the thread; resume or restart must be called.
	 */
	public SpriteView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		frameWidth = this.frameWidth;
		frameHeight = this.frameHeight;
		columns = this.columns;
		rows = this.rows;
		drawableResId = this.drawableResId;

	}

	private int delayBetweenFrames;

	public void resetAnimView(final int frameWidth, final int frameHeight, final int columns, final int rows, @DrawableRes final int drawableResId, int framesPerSecond, boolean oneShot) {
		// Stops and joins the running thread first, so it does not draw while the grid and bitmap
		// change.
		pause();
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.columns = columns;
		this.rows = rows;
		this.drawableResId = drawableResId;
		paint = new Paint();
		playing = true;
		bitmap = BitmapFactory.decodeResource(getResources(), drawableResId);

		// For example, 25 fps gives 1000 / 25 = 40 ms between frames; 0 fps divides by zero.
		delayBetweenFrames = 1000 / framesPerSecond;
		this.oneShot = oneShot;
	}

	@Override
	public void run() {
		// Reads the volatile flag each pass, so pause ends the loop after the current sleep and
		// draw.
		while (playing) {

			try {
				Thread.sleep(delayBetweenFrames);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			// The column index is advanced after each draw, so after the last cell of the last row
			// it equals columns, e.g. 19 with row index 7 for a 19 × 8 sheet.
			if (oneShot && currentYIndex >= rows - 1 && currentXIndex >= columns)
				return;

			// Decodes again when a previous run released the bitmap.
			if (bitmap == null)
				bitmap = BitmapFactory.decodeResource(getResources(), drawableResId);
			// No drawable to show, e.g. none set yet: the thread ends instead of drawing nothing.
			if (bitmap == null)
				return;

			long startFrameTime = System.currentTimeMillis();

			draw();

			// For example, a 20 ms draw gives fps = 50; times under 1 ms are skipped to avoid
			// dividing by zero.
			timeThisFrame = System.currentTimeMillis() - startFrameTime;
			if (timeThisFrame >= 1) {
				fps = 1000 / timeThisFrame;
			}

		}

		// Reached only when playing turns false. The oneShot, interrupt and no-drawable returns
		// skip this release.
		bitmap.recycle();
		// Cleared so that the next run decodes the resource again.
		bitmap = null;
		System.gc();
	}

	/**
	 * Computes the source rectangle of the current cell and then moves to the next column.
	 */
	public void getCurrentFrame() {

		// Past the last column, wraps to the start of the next row.
		if (currentXIndex >= columns) {
			currentXIndex = 0;
			currentYIndex++;
		}

		// Past the last row, wraps back to the first cell.
		if (currentYIndex >= rows) {
			currentYIndex = 0;
			currentXIndex = 0;
		}

		// For example, an 8094 × 3408 sheet with 19 columns and 8 rows has 426 × 426 cells; cell
		// (2, 1) is left 852, right 1278, top 426, bottom 852.
		frameToDraw.left = (int) (currentXIndex * getFrameWidth());
		frameToDraw.right = (int) (frameToDraw.left + getFrameWidth() + getFrameWidth() % 1 * currentXIndex);

		frameToDraw.top = (int) (currentYIndex * getFrameHeight());
		frameToDraw.bottom = (int) (frameToDraw.top + getFrameHeight());

		currentXIndex++;
	}

	private void draw() {

		// Make sure our drawing surface is valid or we crash
		if ((canvas = lockCanvas()) != null) {

			// Fills the whole surface first, so transparent parts of the cell show this color.
			canvas.drawColor(Color.argb(255, 26, 128, 182));

			paint.setColor(Color.argb(255, 249, 129, 0));

			paint.setTextSize(45);

			// The destination is the full measured size, so the cell is scaled to the view's
			// aspect ratio, not its own.
			whereToDraw.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

			getCurrentFrame();

			canvas.drawBitmap(bitmap, frameToDraw, whereToDraw, paint);

			// Every successful lockCanvas has to be paired with this call to post the frame and
			// release the surface.
			unlockCanvasAndPost(canvas);
		}

	}

	/**
	 * Tracks only whether a press is down, and consumes every touch event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				isMoving = true;
				break;

			case MotionEvent.ACTION_UP:
				isMoving = false;
				break;
		}
		return true;
	}

	/**
	 * join blocks the caller for up to one sleep and draw; an exception, such as a null thread
	 * before any resume, is logged and ignored.
	 */
	public void pause() {
		playing = false;
		try {
			animThread.join();
		} catch (Exception e) {
			Log.e("Error:", "joining thread");
		}
	}

	/**
	 * Each call creates a new thread running this view's run loop.
	 */
	public void resume() {
		playing = true;
		animThread = new Thread(this);
		animThread.start();
	}

	/**
	 * Resets to the first cell before starting a new thread.
	 */
	public void restart() {
		currentXIndex = 0;
		currentYIndex = 0;
		resume();
	}

	public void setDrawableResId(@DrawableRes int drawableResId) {
		this.drawableResId = drawableResId;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * 0 while no bitmap is loaded; otherwise the sheet width divided by columns, kept as a float.
	 */
	public float getFrameWidth() {

		return bitmap == null ? 0 : (float) bitmap.getWidth() / (float) columns;
	}

	private float getFrameHeight() {
		return bitmap == null ? 0 : (float) bitmap.getHeight() / (float) rows;
	}
}
