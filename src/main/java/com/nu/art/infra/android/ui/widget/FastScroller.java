/*
 * Draws a vertical fast-scroll strip with a draggable thumb and a letter bubble. setLength or
 * setLetters fills a string of letters and a map from each letter to a list position. The height
 * is split into one segment per letter, recomputed whenever the height or the letter count
 * changes. A drag maps the touch Y to a segment, shows that segment's letter and passes its
 * position to the ScrollToPositionListener, which must be set before the first drag over letters.
 */
package com.nu.art.infra.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mideno.android.infra.R;
import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.interfaces.Function;

import java.util.HashMap;

public class FastScroller
	extends RelativeLayout {

	private View						scroller;

	private float						height;

	private float						segmentHeight;

	private TextView					scrollerLabel;

	private int							length;

	private AndroidLogger				logger		= new AndroidLogger();

	/**
	 * Character i belongs to segment i; length holds the number of characters.
	 */
	private String						letters		= "";

	private HashMap<String, Long>	lettersIndex	= new HashMap<>();

	long									timeMovedLast	= System.currentTimeMillis();

	float									positionY		= 0;

	private Rect						rect			= new Rect();

	private ScrollToPositionListener mScrollToPositionListener;

	public interface ScrollToPositionListener {

		void scrollToPosition(long position);
	}

	public final void setScrollToPositionListener(ScrollToPositionListener pScrollToPositionListener) {
		mScrollToPositionListener = pScrollToPositionListener;
	}

	public FastScroller(Context context) {
		super(context);
		init();
	}

	public FastScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FastScroller(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		logger.setTag(getClass().getSimpleName());

		LayoutInflater.from(getContext()).inflate(R.layout.custom_v1__fast_scroller, this);
		scroller = findViewById(R.id.Scroller);
		scrollerLabel = (TextView) findViewById(R.id.ScrollerLabel);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.height = h;
		calculateSegmentHeight();
	}

	public void setLength(int length, int maxLetter) {
		if (length > maxLetter)
			throw new BadImplementationException("maxLength > length");

		float ratio = (maxLetter * 1.0f) / (length);

		this.length = length;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			char letter = (char) (i + 32);
			builder.append(letter);
			// Letters are consecutive characters from code 32. The cast applies to ratio alone,
			// before the multiply: length 4 and maxLetter 10 give a ratio of 2.5, truncated to 2,
			// so the positions are 0, 2, 4, 6.
			lettersIndex.put("" + letter, (long) ratio * i);
		}

		letters = builder.toString();

		calculateSegmentHeight();
	}

	public final void setLetters(Cursor cursor, Function<Cursor, String> keyExtractor) {
		StringBuilder builder = new StringBuilder();
		letters = "";
		length = 0;
		// letters and length are reset first, so an empty cursor leaves no segments and later
		// moves report nothing.
		if (!cursor.moveToFirst())
			return;

		lettersIndex.clear();
		String prevLetter = "";
		long counter = -1;
		do {
			counter++;

			String letter = keyExtractor.map(cursor).substring(0, 1);
			// Each key must be non-empty for substring. Only the first row of a run of keys with
			// the same first letter, ignoring case, is recorded: the rows Apple, apricot, Banana
			// give the letters AB, with A at 0 and B at 2. A letter that returns after another run
			// is appended again, and its map entry moves to the later row.
			if (prevLetter.equalsIgnoreCase(letter))
				continue;

			prevLetter = letter;
			builder.append(letter);
			lettersIndex.put(letter, counter);
		} while (cursor.moveToNext());

		letters = builder.toString();
		length = letters.length();

		calculateSegmentHeight();
	}

	private void calculateSegmentHeight() {
		// Height 1000, a thumb 40 px tall and 26 letters give (1000 - 20) / 26, about 37.7 px per
		// segment. When length is 0 the result is unusable, so the touch handler checks length
		// before it divides.
		segmentHeight = (height - (scroller.getHeight() / 2)) / (length);
	}

	private int previousIndex = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {

				positionY = event.getY();
				// The touch is clamped to the view's height, and the thumb to that height minus
				// its own, so the thumb stays fully inside.
				positionY = positionY < 0 ? 0 : ((positionY > getHeight()) ? getHeight() : positionY);
				float relativeY = positionY < 0 ? 0 : ((positionY + scroller.getHeight() > getHeight()) ? (getHeight() - scroller.getHeight()) : positionY);

				scroller.setTranslationY(relativeY);
				scroller.getGlobalVisibleRect(rect);

				if (length == 0)
					return false;

				// With segments of 37.7 px, a touch at y 400 picks index 10.
				int index = (int) (positionY / segmentHeight);

				// A move within the segment last reported, or past the last one, is consumed with
				// no report.
				if (index >= length || previousIndex == index)
					return true;

				String letter = "" + letters.charAt(index);
				long position = lettersIndex.get(letter);

				// Reports at most every 50 ms, but always reports position 0 and the last letter
				// so fast drags still reach both ends. A segment counts as reported only once its
				// position was sent, so a throttled one is sent by a later move within it.
				if (System.currentTimeMillis() - timeMovedLast > 50 || position == 0 || index == length - 1) {
					mScrollToPositionListener.scrollToPosition(position);
					timeMovedLast = System.currentTimeMillis();
					previousIndex = index;
				}

				// The bubble text changes on each new segment even when the report was throttled.
				scrollerLabel.setText(letter);
				// Offsets the bubble by half its height difference from the thumb, then clamps it
				// inside the view: a bubble 80 px tall, a thumb 40 px tall and y 300 give 280.
				relativeY = positionY - ((scrollerLabel.getHeight() - scroller.getHeight()) / 2);

				relativeY = relativeY < 0 ? 0 : ((relativeY + scrollerLabel.getHeight() > getHeight()) ? (getHeight() - scrollerLabel.getHeight()) : relativeY);
				scrollerLabel.setTranslationY(relativeY);

				return true;
			}
			case MotionEvent.ACTION_DOWN: {
				// Each gesture reports its first segment, even the one the last gesture ended on.
				previousIndex = -1;
				int[] location = new int[2];
				scroller.getLocationOnScreen(location);

				// The hit strip extends 10 dp left of the thumb and ends at its right edge; only
				// the raw X is tested.
				int dpToPx = Tools.dpToPx(getResources(), 10);
				int startX = location[0] - dpToPx;
				int startY = location[1] - dpToPx;
				int endX = startX + scroller.getWidth() + dpToPx;
				int endY = startY + scroller.getHeight();

				Rect myRect = new Rect(startX, startY, endX, endY);

				event.getRawY();
				float rawX = event.getRawX();

				// Returning false on a down declines the gesture, so its moves and up are not
				// delivered here.
				if (rawX >= myRect.right || rawX <= myRect.left)
					return false;

				// The bubble starts 163 dp to the right and slides in while scaling to full size
				// over 100 ms.
				scrollerLabel.setTranslationX(Tools.dpToPx(getResources(), 163));
				scrollerLabel.animate().setDuration(100).scaleX(1).setInterpolator(new AccelerateDecelerateInterpolator()).translationX(0).scaleY(1).start();
				return true;
			}
			case MotionEvent.ACTION_UP:
				// On release the bubble shrinks to nothing and slides back out over 400 ms.
				scrollerLabel.animate().setDuration(400).scaleY(0).scaleX(0).setInterpolator(new DecelerateInterpolator()).translationX(Tools.dpToPx(getResources(), 163))
							 .start();
				return true;
			default:
				break;
		}

		// Any other action, such as a cancel, hides the bubble the same way over 200 ms and
		// returns false.
		scrollerLabel.animate().setDuration(200).scaleY(0).scaleX(0).setInterpolator(new DecelerateInterpolator()).translationX(Tools.dpToPx(getResources(), 163)).start();
		return false;
	}

	public void showBubble(boolean show) {
		scrollerLabel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first layout pass;
				// removeOnGlobalLayoutListener exists only from Jelly Bean on, so earlier versions
				// call removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
}
