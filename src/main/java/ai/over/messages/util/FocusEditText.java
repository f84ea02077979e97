/*
 * EditText with a drawn clear button, keyboard control tied to the current tab, and custom
 * back-key handling. onDraw paints a clear icon near the right edge while there is text and
 * records that in mDeleteButtonOn. onTouchEvent reads that flag to clear the text on a tap near
 * the icon. Focus changes show or hide the soft keyboard, but only on the Search tab; on any other
 * tab setImeVisibility always hides it. The back key is caught before the keyboard sees it, so one
 * press clears focus and hides the keyboard.
 */
package ai.over.messages.util;

import ai.over.messages.R;
import ai.over.messages.managers.UserSettingsManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.nu.art.infra.android.core.infraApi.InfraApi;
import com.soltatix.contacts.ui.Controller_MainScreen;
import com.gardavo.uinfra.thirdparty.activeandroid.util.Log;

public class FocusEditText
		extends AppCompatEditText {
	/**
	 * Scaled once, on the first draw with text, from the view's height at that moment.
	 */
	private Bitmap mDeleteText;

	/**
	 * Recomputed on every draw, so touches test the icon only while it is actually shown.
	 */
	private boolean mDeleteButtonOn = false;

	private float mDeleteTextImageHeight = 0;

	private float mDeleteTextImageWidth = 0;

	private float mDeleteTextX;

	private float mDeleteTextY;

	public FocusEditText(Context context) {
		super(context);
	}

	public FocusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(
			Canvas canvas) {

		mDeleteButtonOn = false;
		if (getText().length() > 0) {
			Log.d("FocusEditText", "Text_length_" + getText().length());
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			if (mDeleteText == null) {
				// The icon is 60% of the view height, inset 1.2 icon widths from the right and
				// centred on the pivot, which defaults to the view's centre. For a 400×100 view:
				// size 60, X = 328, Y = 50 − 30 = 20. Position and size are not recomputed if the
				// view is resized later.
				int size = (int) (getHeight() * 0.6);
				mDeleteText = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clear);
				mDeleteText = Bitmap.createScaledBitmap(mDeleteText, size, size, true);
				mDeleteTextImageHeight = mDeleteText.getHeight();
				mDeleteTextImageWidth = mDeleteText.getWidth();
				mDeleteTextX = getWidth() - mDeleteTextImageWidth * 1.2f;
				mDeleteTextY = getPivotY() - (mDeleteTextImageHeight / 2);
			}

			canvas.drawBitmap(mDeleteText, mDeleteTextX, mDeleteTextY, paint);

			mDeleteButtonOn = true;
		}
		// The icon is drawn first, so the text paints over it.
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(
			MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mDeleteButtonOn) {
				float x = event.getX();
				android.util.Log.i("onTouchEvent", "x=" + x + "_y=" + event.getY());
				// Only the horizontal position is tested, over a range of twice the icon width.
				// For the example above, any x between 268 and 388 clears the text.
				if (x > mDeleteTextX - (mDeleteTextImageWidth) && x < mDeleteTextX + (mDeleteTextImageWidth)) {
					setText("");
					// Consuming the down event keeps the base class from moving the cursor or
					// starting a selection.
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Records that the keyboard was requested on focus gain, so losing focus hides it only after a
	 * gain.
	 */
	boolean mHadVisibility = false;

	@Override
	protected void onFocusChanged(
			boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		if (hasFocus()) {
			setImeVisibility(true);
			mHadVisibility = true;
		} else {
			if (mHadVisibility) {
				setImeVisibility(false);
			}
			mHadVisibility = false;
		}
	}

	private void setImeVisibility(
			final boolean visible) {
		Controller_MainScreen.Screen stage = InfraApi.getInstance().getManager(UserSettingsManager.class).getTabStage();
		// Outside the Search tab the keyboard is hidden whatever visible asks for.
		if (stage != Controller_MainScreen.Screen.Search) {
			InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null) {
				im.hideSoftInputFromWindow(getWindowToken(), 0);
			}
			return;
		}
		if (visible) {
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, InputMethodManager.SHOW_FORCED);
		} else {
			InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null) {
				im.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	}

	@Override
	public boolean onKeyPreIme(
			int keyCode,
			KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back-down is consumed and tracked; repeated downs fall through to the base
			// class.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null) {
					state.startTracking(event, this);
				}
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null) {
					state.handleUpEvent(event);
				}
				// Only a tracked, uncanceled back-up clears focus and hides the keyboard; any
				// other back-up goes to the base class.
				if (event.isTracking() && !event.isCanceled()) {
					clearFocus();
					setImeVisibility(false);
					return true;
				}
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
