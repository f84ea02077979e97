/*
 * Draws an endlessly animated horizontal loading bar: a round-capped line grows from the left
 * toward the right, then its left end moves right until it nearly vanishes, and the reverse repeat
 * plays it backwards. A ValueAnimator runs from 0.1 through 1 to 2; its evaluator stores each
 * value in factor and posts a redraw, and onDraw turns factor into the line's two end points.
 * Attach and detach resume and pause the animator, and the colour and stroke setters rebuild the
 * paint.
 */
package com.nu.art.infra.android.ui.widget;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.os.Build.VERSION_CODES;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class LoadingHorizontal
		extends View {

	private ValueAnimator animator;

	/**
	 * From 0.1 to 1 the right end moves outward; from 1 to 2 the left end moves inward.
	 */
	private float factor;

	/**
	 * Zero until the first draw reads the measured size; width holds 30 only as a placeholder
	 * until then.
	 */
	private int height;

	private int color = Color.BLACK;
	private Paint paint;
	private float width = 30;
	/**
	 * setWidth changes this stroke thickness, not the horizontal extent kept in width.
	 */
	private float strokeWidth = 30;
	private long duration = 1400;
	private int repeatCount = ValueAnimator.INFINITE;
	private int repeatMode = ValueAnimator.REVERSE;
	private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();

	public LoadingHorizontal(Context context) {
		super(context);
		init();
	}

	public LoadingHorizontal(Context context,
			@Nullable AttributeSet attrs) {
		super(context,
				attrs);
		init();
	}

	public LoadingHorizontal(Context context,
			@Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context,
				attrs,
				defStyleAttr);
		init();
	}

	@RequiresApi (api = VERSION_CODES.LOLLIPOP)
	public LoadingHorizontal(Context context,
			@Nullable AttributeSet attrs,
			int defStyleAttr,
			int defStyleRes) {
		super(context,
				attrs,
				defStyleAttr,
				defStyleRes);
		init();

	}

	private void init() {
		animator = ValueAnimator.ofFloat(0.1f,
				1f,
				2f);
		// The evaluator doubles as the frame callback: it records each interpolated value in
		// factor and requests a redraw from the animation thread.
		animator.setEvaluator(new FloatEvaluator() {
			@Override
			public Float evaluate(float fraction,
					Number startValue,
					Number endValue) {
				Float value = super.evaluate(fraction,
						startValue,
						endValue);
				postInvalidate();
				factor = value;
				return value;
			}
		});
		animator.setRepeatCount(repeatCount);
		animator.setRepeatMode(repeatMode);
		animator.setDuration(duration);
		animator.setInterpolator(interpolator);
		animator.start();

		resetPaint();
	}

	private void resetPaint() {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Measured size is read only once, on the first draw where height is still zero.
		if (this.height == 0)
			calcDimensions();
		// Padding is one fifteenth of the width on each side; a 300px view gets 20px.
		float padding = width / 15;
		if (factor > 1) {
			float to = width - padding;
			// 1 - (2 - factor) equals factor - 1, so the left end slides from padding at factor 1
			// to width - padding at factor 2; with width 300 and factor 1.5 the line runs from 150
			// to 280.
			float from = padding + (width - (2 * padding)) * (1 - (2 - factor));
			canvas.drawLine(from,
					this.height / 2,
					to,
					this.height / 2,
					paint);
		} else {
			// At factor 0.1 with width 300 the line spans 20 to 28, so the round caps still show a
			// short stub at the start.
			float to = factor * (width - padding);
			canvas.drawLine(padding,
					this.height / 2,
					to,
					this.height / 2,
					paint);
		}

	}

	private void calcDimensions() {
		this.height = getMeasuredHeight();
		this.width = getMeasuredWidth();
	}

	//======== API ==============

	public void setWidth(float width) {
		this.strokeWidth = width;
		resetPaint();
		postInvalidate();
	}

	public void setColor(int color) {
		this.color = color;
		resetPaint();
		postInvalidate();
	}

	public void startAnimating() {
		// init builds a new animator and paint on every call, so the running one is cancelled
		// first.
		animator.cancel();
		init();
		animator.start();
	}

	public void stopAnimating() {
		animator.cancel();

		// Factor 1 takes the second branch in onDraw and leaves the full bar drawn from padding to
		// width - padding while stopped.
		factor = 1f;
		postInvalidate();
	}

	@SuppressLint ("NewApi")
	public void pauseAnimator() {
		animator.pause();
	}

	@SuppressLint ("NewApi")
	public void resumeAnimator() {
		animator.resume();
	}

	// A detached bar pauses its endless animator, which then lets go of the view, and resumes it
	// once attached again. A stopped animator stays stopped.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		resumeAnimator();
	}

	@Override
	protected void onDetachedFromWindow() {
		pauseAnimator();
		super.onDetachedFromWindow();
	}
}
