/*
 * Clips an ImageView's drawing to a shape chosen by XML attributes: either a rectangle whose four
 * corners are each rounded or square, or a circle. The clip path is built from the measured size
 * at draw time. Each size change drops the path, so the next draw rebuilds it.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mideno.android.infra.R;
import com.nu.art.infra.android.core.Tools;

/**
 * CustomImageView is an imageView that allows you to have very customizable shape and all you need to do is to add this
 * layout in your layout and set source with image src
 */
public class CustomImageView
	extends ImageView {

	private boolean	topLeftRounded;

	private boolean	topRightRounded;

	private boolean	bottomLeftRounded;

	private boolean	bottomRightRounded;

	/**
	 * 0 selects the corner rectangle and 1 the circle.
	 */
	private int		shapeStyle;

	private Path	clipPath;

	private float	radius;

	public CustomImageView(Context context) {
		super(context);
		init(null);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomImageView, 0, 0);
		// When attributes are missing, the top corners are rounded and the bottom ones square.
		topLeftRounded = typedArray.getBoolean(R.styleable.CustomImageView_topLeftRounded, true);
		topRightRounded = typedArray.getBoolean(R.styleable.CustomImageView_topRightRounded, true);
		bottomLeftRounded = typedArray.getBoolean(R.styleable.CustomImageView_bottomLeftRounded, false);
		bottomRightRounded = typedArray.getBoolean(R.styleable.CustomImageView_bottomRightRounded, false);
		shapeStyle = typedArray.getInt(R.styleable.CustomImageView_shapeStyle, 0);
		// A radius of -1, the default, counts as unset and takes the dp14 dimension; any other
		// value is read as dp and converted to pixels.
		radius = typedArray.getFloat(R.styleable.CustomImageView_radius, -1);
		radius = radius == -1 ? getResources().getDimension(R.dimen.dp14) : Tools.dpToPx(getResources(), radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Built lazily from the measured size at the first draw, and again after a size change.
		if (clipPath == null) {
			resetClipPath();
		}
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only discards the path; it is rebuilt at the next draw, when the measured sizes are
		// current.
		clipPath = null;
	}

	private void resetClipPath() {
		clipPath = new Path();
		switch (shapeStyle) {
			case 0:
				makeCustomRectangleShape(clipPath);
				break;
			case 1:
				makeCircleShape(clipPath);
				break;
			default:
				// Any other style leaves the path empty, which clips away the whole drawing.
				break;
		}
		clipPath.close();
	}

	private void makeCircleShape(Path clipPath) {
		// Centered circle whose radius is half the height: a 300 by 200 view gets center (150,
		// 100) and radius 100.
		clipPath.addCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredHeight() / 2, Path.Direction.CW);
	}

	private void makeCustomRectangleShape(Path path) {
		// x stays 0 and y keeps the start point, so the final lineTo closes the outline where it
		// began.
		float x, y = x = 0;
		if (topLeftRounded) {
			y = radius;
			path.moveTo(x, y);
			path.quadTo(x, x, radius, x);
		} else {
			path.moveTo(x, x);
		}

		if (topRightRounded) {
			path.lineTo(getMeasuredWidth() - radius, x);
			// Each rounded corner is a quadratic curve that uses the corner itself as its control
			// point; with width 100 and radius 20 this one runs from (80, 0) to (100, 20).
			path.quadTo(getMeasuredWidth(), x, getMeasuredWidth(), radius);
		} else {
			path.lineTo(getMeasuredWidth(), x);
		}

		if (bottomRightRounded) {
			path.lineTo(getMeasuredWidth(), getMeasuredHeight() - radius);
			path.quadTo(getMeasuredWidth(), getMeasuredHeight(), getMeasuredWidth() - radius, getMeasuredHeight());
		} else {
			path.lineTo(getMeasuredWidth(), getMeasuredHeight());
		}

		if (bottomLeftRounded) {
			path.lineTo(radius, getMeasuredHeight());
			path.quadTo(x, getMeasuredHeight(), x, getMeasuredHeight() - radius);
		} else {
			path.lineTo(x, getMeasuredHeight());
		}

		path.lineTo(x, y);

	}
}
