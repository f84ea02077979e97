/*
 * Draws a vertical seek bar split into a fixed number of sections, with a thumb the user drags
 * along it. On release the thumb animates to the nearest section, and listeners receive the
 * section index. Geometry is rebuilt in every onDraw, so verticalBarRect, circularThumbRect and
 * arrayOfSections exist only after the first draw; a setProgress call made before that is stored
 * and replayed by onDraw. Touch handling updates mCurrentYPosition, the one value that drawing,
 * snapping and section lookup all read. Press and release run short animators that resize the
 * thumb by writing into the ThumbStyle constant, redrawing on each frame.
 */
package com.nu.art.infra.android.ui.widget;

import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.mideno.android.infra.R;

import java.util.ArrayList;

@SuppressWarnings({"ALL", "DocumentToBeginWithBlankLine", "SpellCheckingInspection"})
public class VerticalSeekBar
	extends View
	implements View.OnTouchListener {

	private ThumbStyle mThumbStyle;

	private static final String TAG = "seek bar";

	private Paint mPaint;
	private Paint mPaintThumb;
	private Paint mSectionsPaint;
	private Paint mPaintThumbShadow;

	private ProgressChangedListener mListener;
	private SeekBarGestureListener mGestureListener;

	// Section index the thumb last snapped to. Only moveThumbToArea sets it, and start, stop and
	// release listeners read it.
	private int mThumbLocation = 0;
	private int mOldYPosition;
	private int mSectionColor;
	private int mSeekBarColor;
	private int mThumbColor;
	// Thumb centre in view pixels. It stays -1 until the first onDraw places it at
	// verticalBarRect.top, which lies near the bottom edge of the view.
	private int mCurrentYPosition = -1;
	// Progress requested before layout. onDraw applies it only when it is positive, then resets it
	// to -1.
	private int mPresetProgress = -1;
	private int mAmountOfSections;
	private Vibrator vibrationManager;

	private float mVerticalBarWidth;

	private Bitmap mThumbImg;

	// One flag per drawn section, rebuilt with all entries true on every draw. onTouch clears the
	// flag of the section the thumb enters, so each section change vibrates once.
	private ArrayList<Boolean> arrayOfSections;

	private int previousClosestSection = 0;
	private static final long STATE_DURATION = 100;
	private static final int DEFAULT_NUMBER_SECTIONS = 5;
	private RectF verticalBarRect;
	private RectF verticalThumpRect;
	private RectF circularThumbRect;

	private ValueAnimator actionDownAnimator;
	private ValueAnimator actionUpAnimator;

	private boolean isVibrationEnabled = true;
	private boolean isThumbEnabled = true;
	private boolean mShowBar = true;

	// Each constant holds its style code, the rest and pressed thumb sizes used by the animators,
	// and FixedSize, the half-height or radius used when drawing. FixedSize is mutable, and since
	// enum constants are single instances, every VerticalSeekBar using a style shares it. A value
	// of -1 means the size comes from the bar width.
	public enum ThumbStyle {
		Rectangle(Default, 5, 10, 15f),

		Circle(Matching, 20, 30, 20f),

		CircleMatchParent(Matching, -1, -1, -1f),

		;

		int style;
		int startValueAnimation;
		int endValueAnimation;
		Float FixedSize;

		ThumbStyle(int style, int startValueAnimation, int endValueAnimation, float FixedSize) {
			this.style = style;
			this.startValueAnimation = startValueAnimation;
			this.endValueAnimation = endValueAnimation;
			this.FixedSize = FixedSize;
		}
	}


	private static final int Default = 0;
	private static final int Matching = 1;


	public VerticalSeekBar(Context context) {
		super(context);
		init(null);
	}

	public VerticalSeekBar(Context context,
	                       @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public VerticalSeekBar(Context context,
	                       @Nullable AttributeSet attrs,
	                       int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(final AttributeSet attrs) {
		final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar, 0, 0);
		// Colours default to a black bar, blue sections and a red thumb, and the bar width
		// defaults to 1 pixel.
		mSeekBarColor = typedArray.getColor(R.styleable.VerticalSeekBar_seekBarColor, Color.BLACK);
		mSectionColor = typedArray.getColor(R.styleable.VerticalSeekBar_sectionColor, Color.BLUE);
		mThumbColor = typedArray.getColor(R.styleable.VerticalSeekBar_thumbColor, Color.RED);
		// The attribute value is used as an index into ThumbStyle.values(): 0 Rectangle, 1 Circle,
		// 2 CircleMatchParent. The default passes Circle's code, 1, which as an index also picks
		// Circle.
		int currentThumStyle = typedArray.getInteger(R.styleable.VerticalSeekBar_thumbStyle, ThumbStyle.Circle.style);
		mThumbStyle = ThumbStyle.values()[currentThumStyle];
		mAmountOfSections = typedArray.getInt(R.styleable.VerticalSeekBar_numberOfSections, DEFAULT_NUMBER_SECTIONS);
		// A value of -1 means no thumb image, so the thumb is drawn as a shape.
		int thumbImageResId = typedArray.getResourceId(R.styleable.VerticalSeekBar_thumbImage, -1);
		mShowBar = typedArray.getBoolean(R.styleable.VerticalSeekBar_showBar, true);
		isVibrationEnabled = typedArray.getBoolean(R.styleable.VerticalSeekBar_enableVibration, true);
		isThumbEnabled = typedArray.getBoolean(R.styleable.VerticalSeekBar_showThumb, true);
		mVerticalBarWidth = typedArray.getDimension(R.styleable.VerticalSeekBar_barWidth, 1);
		if (thumbImageResId != -1)
			mThumbImg = BitmapFactory.decodeResource(getResources(), thumbImageResId);
		setOnTouchListener(this);
		setPaintAttribute();
		// The animators read mThumbStyle and mVerticalBarWidth, so they are built only after the
		// attributes are read.
		setActionDownAnimators();
	}

	private void setActionDownAnimators() {
		if (mThumbStyle == null)
			return;
		setActionDownAnimator(mThumbStyle);
		setActionUpAnimator(mThumbStyle);
	}

	private void setPaintAttribute() {
		mPaint = new Paint();
		mPaint.setColor(mSeekBarColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mVerticalBarWidth);
		// The thumb, section and shadow paints copy the bar paint and then change only what
		// differs. Sections use a fixed 10 pixel stroke, and drawThumb gives the shadow paint a
		// new gradient shader on each draw.
		mPaintThumb = new Paint(mPaint);
		mPaintThumb.setColor(mThumbColor);
		mSectionsPaint = new Paint(mPaint);
		mSectionsPaint.setStrokeWidth(10);
		mSectionsPaint.setColor(mSectionColor);
		mPaintThumbShadow = new Paint(mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		// The bar is a zero-width vertical line at the horizontal centre, with top set to height -
		// 4 and bottom set to 4, so top is the larger y. For a 408 pixel view it runs from y 404
		// to y 4, a span of 400.
		verticalBarRect = new RectF(width / 2, measuredHeight - 4, width / 2, measuredHeight - (measuredHeight - 4));
		// Placeholder only; drawThumb overwrites it before use in the Rectangle case.
		verticalThumpRect = new RectF(60, (measuredHeight / 2) - 20, width - 70, measuredHeight / 2);
		if (mCurrentYPosition == -1) {
			mCurrentYPosition = (int) verticalBarRect.top;
		}
		// Copied once, so its centerX stays at the first measured centre; handleThumbMove later
		// moves only its top.
		if (circularThumbRect == null)
			circularThumbRect = new RectF(verticalBarRect);
		// Sections are drawn first, then the bar, then the thumb, so each later layer paints over
		// the earlier ones.
		drawSections(mThumbStyle, canvas);
		if (mShowBar)
			drawVerticalBar(canvas);
		if (isThumbEnabled)
			drawThumb(mThumbStyle, canvas);
		if (mPresetProgress > 0) {
			setProgress(mPresetProgress);
			mPresetProgress = -1;
		}
	}

	private void drawVerticalBar(Canvas canvas) {
		// Integer section spacing: a 400 span with 5 sections gives 400 / 5 + 1 = 81. The loop
		// runs from mAmountOfSections + 1 down to 0, giving 7 positions: 486, 405, and so on down
		// to 0.
		int sectionHeight = (int) ((verticalBarRect.top - verticalBarRect.bottom) / mAmountOfSections + 1);
		RectF rectSecond = new RectF();
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		for (int sectionIndex = mAmountOfSections + 1; sectionIndex >= 0; sectionIndex--) {
			int sectionPosition = sectionHeight * sectionIndex;
			// Each segment runs from its section position to the thumb. Positions at or above the
			// thumb's y get the section colour, and the rest get the bar colour.
			if (sectionPosition <= mCurrentYPosition) {
				mPaint.setColor(mShowBar ? mSectionColor : Color.TRANSPARENT);
			}
			else {
				mPaint.setColor(mShowBar ? mSeekBarColor : Color.TRANSPARENT);
			}
			rectSecond.set(verticalBarRect.left, sectionPosition, verticalBarRect.right, mCurrentYPosition);
			canvas.drawLine(rectSecond.left, rectSecond.top, rectSecond.right, rectSecond.bottom, mPaint);
		}
	}

	private void drawThumb(ThumbStyle mThumbStyle, Canvas canvas) {
		switch (mThumbStyle) {
			case Rectangle:
				// The rectangle spans the width less 30 pixels on each side and extends FixedSize
				// above and below the thumb centre, so at Rectangle's rest size of 5 it is 10
				// pixels tall.
				verticalThumpRect.set(30, mCurrentYPosition + mThumbStyle.FixedSize, getMeasuredWidth() - 30, mCurrentYPosition - mThumbStyle.FixedSize);
				if (mThumbImg != null)
					canvas.drawBitmap(mThumbImg, null, verticalThumpRect, mPaintThumb);
				else
					canvas.drawRoundRect(verticalThumpRect, 6, 6, mPaintThumb);
				break;
			case Circle:
			case CircleMatchParent:
				if (mThumbImg != null) {
					circularThumbRect.set(30, (mCurrentYPosition + mThumbStyle.FixedSize), (getMeasuredWidth() - 30), (mCurrentYPosition - mThumbStyle.FixedSize));
					canvas.drawBitmap(mThumbImg, null, circularThumbRect, mPaintThumb);
				}
				else {
					float lightGradientRadius;
					// FixedSize is -1 only on CircleMatchParent before its animators first run.
					// The radius is then 0.45 of the bar width, for example 18 for a 40 pixel bar.
					if (mThumbStyle.FixedSize == -1.0f)
						lightGradientRadius = (float) (mVerticalBarWidth * 0.9) / 2;
					else
						lightGradientRadius = mThumbStyle.FixedSize * 1.1f;

					// A halo fading from transparent at the centre to the thumb colour at 1.1
					// times the radius is drawn first, and the solid circle then sits inside it.
					// For Circle at size 20, the halo radius is 22.
					Shader lightGradientShader = new RadialGradient(circularThumbRect.centerX(), circularThumbRect.centerY(), lightGradientRadius, Color.TRANSPARENT, mThumbColor, Shader.TileMode.CLAMP);
					mPaintThumbShadow.setShader(lightGradientShader);
					canvas.drawCircle(circularThumbRect.centerX(), mCurrentYPosition, lightGradientRadius, mPaintThumbShadow);

					float realRadius;
					if (mThumbStyle.FixedSize == -1.0f)
						realRadius = (float) (mVerticalBarWidth * 0.9) / 2;
					else
						realRadius = mThumbStyle.FixedSize;
					canvas.drawCircle(circularThumbRect.centerX(), mCurrentYPosition, realRadius, mPaintThumb);
				}
				break;
		}
	}

	private void drawSections(ThumbStyle mThumbStyle, Canvas canvas) {
		switch (mThumbStyle) {

			case Rectangle:
				drawRectangleSections(canvas);
				break;
			case Circle:
			case CircleMatchParent:
				drawCircularSections(canvas);
			default:
				drawCircularSections(canvas);
				break;
		}
	}

	private void drawRectangleSections(Canvas canvas) {
		int sectionHeight = (int) ((verticalBarRect.top - verticalBarRect.bottom) / mAmountOfSections + 1);
		arrayOfSections = new ArrayList<>();
		for (int sectionIndex = mAmountOfSections + 1; sectionIndex >= 0; sectionIndex--) {
			// One flag per drawn line, so the list holds mAmountOfSections + 2 entries, matching
			// the indexes onTouch uses.
			arrayOfSections.add(true);
			int sectionPositionY = sectionHeight * sectionIndex;
			if (sectionPositionY <= mCurrentYPosition - 10)
				mSectionsPaint.setColor(mSectionColor);
			else
				mSectionsPaint.setColor(mSectionColor);
			float positionY = sectionPositionY;
			canvas.drawLine(30, positionY, getMeasuredWidth() - 30, positionY, mSectionsPaint);
		}
	}

	// Vibrates for 10 ms. The Vibrator service is looked up on the first call and cached.
	private void runVibration() {
		if (!isVibrationEnabled)
			return;
		if (vibrationManager == null)
			vibrationManager = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrationManager != null)
			vibrationManager.vibrate(10);

	}

	private void drawCircularSections(Canvas canvas) {
		int sectionHeight = (int) ((verticalBarRect.top - verticalBarRect.bottom) / mAmountOfSections + 1);
		arrayOfSections = new ArrayList<>();
		for (int sectionIndex = mAmountOfSections + 1; sectionIndex >= 0; sectionIndex--) {
			arrayOfSections.add(true);
			float positionY = sectionHeight * sectionIndex;
			if (positionY <= circularThumbRect.top) {
				mSectionsPaint.setColor(mSectionColor);
			}
			else
				mSectionsPaint.setColor(mSectionColor);
			// Section markers are dots of radius 20 on the bar's centre line.
			canvas.drawCircle(verticalBarRect.centerX(), positionY, 20, mSectionsPaint);
		}
	}

	// Snaps the thumb to the nearest section by rounding. With a 400 span, 5 sections and y 250:
	// (400 - 250) / 400 * 5 = 1.875 rounds to 2, each section is 80, and the target is 400 - 160 =
	// 240. mThumbLocation is set before release listeners read it.
	private void moveThumbToArea() {
		float fullHeight = (verticalBarRect.top - verticalBarRect.bottom);
		mThumbLocation = Math.round((fullHeight - mCurrentYPosition) / fullHeight * mAmountOfSections);
		float sectionHeight = fullHeight / mAmountOfSections;
		int areaYPosition = (int) (fullHeight - (int) (mThumbLocation * sectionHeight));
		mOldYPosition = mCurrentYPosition;
		animateToPosition(mOldYPosition, areaYPosition);
		postInvalidate();
	}

	// Runs a 200 ms int animation. The evaluator is overridden so each frame writes
	// mCurrentYPosition and schedules a redraw, and that is what moves the thumb.
	private void animateToPosition(int start, int finished) {
		ValueAnimator animator = ValueAnimator.ofInt(start, finished);
		animator.setEvaluator(new IntEvaluator() {
			@Override
			public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
				Integer newValue = super.evaluate(fraction, startValue, endValue);
				mCurrentYPosition = newValue;
				postInvalidate();
				return newValue;
			}
		});
		animator.setDuration(200);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
	}

	// The press animation grows FixedSize from rest to pressed over STATE_DURATION, for example
	// from 20 to 30 for Circle. CircleMatchParent instead goes from 0.4 to 0.45 of the bar width.
	private void setActionDownAnimator(final ThumbStyle style) {
		actionDownAnimator = ValueAnimator.ofFloat(style.startValueAnimation, style.endValueAnimation);
		if (style == ThumbStyle.CircleMatchParent) {
			actionDownAnimator = ValueAnimator.ofFloat((float) (mVerticalBarWidth * 0.8) / 2, (float) (mVerticalBarWidth * 0.9) / 2);
		}
		FloatEvaluator evaluator = new FloatEvaluator() {
			@Override
			public Float evaluate(float fraction, Number startValue, Number endValue) {
				Float newValue = super.evaluate(fraction, startValue, endValue);
				style.FixedSize = newValue;
				postInvalidate();
				return newValue;
			}
		};
		actionDownAnimator.setEvaluator(evaluator);
		actionDownAnimator.setDuration(STATE_DURATION);
	}

	// Mirrors the press animator, shrinking FixedSize back to its rest value.
	private void setActionUpAnimator(final ThumbStyle style) {
		actionUpAnimator = ValueAnimator.ofFloat(style.endValueAnimation, style.startValueAnimation);
		if (style == ThumbStyle.CircleMatchParent) {
			actionUpAnimator = ValueAnimator.ofFloat((float) (mVerticalBarWidth * 0.9) / 2, (float) (mVerticalBarWidth * 0.8) / 2);
		}
		FloatEvaluator evaluator = new FloatEvaluator() {
			@Override
			public Float evaluate(float fraction, Number startValue, Number endValue) {
				Float newValue = super.evaluate(fraction, startValue, endValue);
				style.FixedSize = newValue;
				postInvalidate();
				return newValue;
			}
		};
		actionUpAnimator.setEvaluator(evaluator);
		actionUpAnimator.setDuration(STATE_DURATION);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs on every event before the action switch. When the thumb is in a new section whose
		// flag is still set, that flag is cleared, the previous section's flag is restored, and
		// the device vibrates.
		if (getClosestSection() != previousClosestSection && arrayOfSections.get(getClosestSection())) {
			arrayOfSections.set(getClosestSection(), false);
			arrayOfSections.set(previousClosestSection, true);
			previousClosestSection = getClosestSection();
			runVibration();
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				actionDownAnimator.start();
				dispatchActionDownEventListener();
				// Returning true for ACTION_DOWN keeps the following move and up events coming to
				// this listener.
				return true;
			case MotionEvent.ACTION_UP:
				actionUpAnimator.start();
				// The thumb snaps before listeners are told, so they receive the updated
				// mThumbLocation.
				moveThumbToArea();
				dispatchActionUpEventListener();
				break;
			case MotionEvent.ACTION_MOVE:
				handleThumbMove(event);
				dispatchActionMoveEventListener();
				break;
		}
		return false;
	}

	private void dispatchActionMoveEventListener() {
		if (mGestureListener == null)
			return;
		// Moving reports the live, truncated section from getClosestSection, while start and stop
		// report the last snapped section.
		mGestureListener.onMoving(getClosestSection());
	}

	private void dispatchActionDownEventListener() {
		if (mGestureListener == null)
			return;
		mGestureListener.onStartMoving(getThumbLocation());

	}

	private void dispatchActionUpEventListener() {
		if (mListener != null)
			mListener.onProgressChanged(getThumbLocation(), true);
		if (mGestureListener != null)
			mGestureListener.onStopMoving(getThumbLocation());
	}


	public void setProgressChangedListener(ProgressChangedListener listener) {
		mListener = listener;
	}

	public void setGestureListener(SeekBarGestureListener gestureListener) {
		mGestureListener = gestureListener;
	}

	private void handleThumbMove(MotionEvent event) {
		// The thumb follows the finger only within the bar span, from bottom (4) to top (height -
		// 4). A touch exactly at the bar's vertical centre is ignored.
		if (verticalBarRect.centerY() != event.getY() && event.getY() <= verticalBarRect.top && event.getY() >= verticalBarRect.bottom) {
			mCurrentYPosition = (int) event.getY();
			circularThumbRect.top = mCurrentYPosition;
			invalidate();
		}
	}

	private int getThumbLocation() {
		return mThumbLocation;
	}

	private int getClosestSection() {
		float measuredHeight = getMeasuredHeight();
		// Truncates rather than rounds and uses the full view height. With height 408 and y 250,
		// (408 - 250) / 408 * 5 = 1.94 gives section 1.
		return (int) ((measuredHeight - mCurrentYPosition) / measuredHeight * mAmountOfSections);
	}

	public void setThumbEnabled(boolean thumbEnabled) {
		isThumbEnabled = thumbEnabled;
	}

	public void setThumbStyle(ThumbStyle thumbStyle) {
		mThumbStyle = thumbStyle;

	}

	public void setThumbImage(Bitmap thumbImg) {
		mThumbImg = thumbImg;
	}

	// Before the first draw this only stores the progress. Otherwise it turns progress into a y
	// measured down from top: for progress 2, 5 sections and top 404, 2 / 5 * 404 = 161.6
	// truncates to 161, giving y 243, which moveThumbToArea then snaps.
	public void setProgress(int progress) {
		mPresetProgress = progress;
		if (verticalBarRect == null)
			return;
		mCurrentYPosition = (int) (verticalBarRect.top - (int) ((float) mPresetProgress / mAmountOfSections * verticalBarRect.top));
		// Applied now, so onDraw has nothing to replay.
		mPresetProgress = -1;
		if (mListener != null)
			mListener.onProgressChanged(getClosestSection(), false);
		moveThumbToArea();
	}

	public void setVibrationEnabled(boolean vibrationEnabled) {
		isVibrationEnabled = vibrationEnabled;
	}

	// position is getClosestSection when the change comes from setProgress, and the snapped
	// mThumbLocation on touch release.
	public interface ProgressChangedListener {
		void onProgressChanged(int position, boolean byUser);
	}

	public interface SeekBarGestureListener {
		void onStartMoving(int thumbLocation);

		void onStopMoving(int thumbLocation);

		void onMoving(int currentLocation);
	}

	public interface EndTrackListener {
		void onEndTrack();
	}
}
