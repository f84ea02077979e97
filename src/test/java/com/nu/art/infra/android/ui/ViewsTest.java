/*
 * Unit tests for the framework's custom views and for CursorDataModel, run under Robolectric in a
 * plain Application with native graphics, so drawing produces real pixels. Each test builds a view
 * from the application context and sizes it through draw, which measures, lays out and renders
 * into a bitmap. Some tests drive touch input through touch. Where an effect is not visible
 * through public methods, the test reads private state by reflection through field. No test
 * depends on another; each creates its own objects.
 */
package com.nu.art.infra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mideno.android.infra.R;
import com.nu.art.infra.android.ui.widget.CustomImageView;
import com.nu.art.infra.android.ui.widget.FastScroller;
import com.nu.art.infra.android.ui.widget.GradientButton;
import com.nu.art.infra.android.ui.widget.LoadingHorizontal;
import com.nu.art.infra.android.ui.widget.SeparatedEditText;
import com.nu.art.infra.android.ui.widget.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The framework's views on their own, in a plain application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Looks only in the view's runtime class, so a field declared in a superclass throws
	 * NoSuchFieldException.
	 */
	private static Field field(Object view, String name) throws Exception {
		Field field = view.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * EXACTLY specs force the view to exactly width by height, so calling this again with other
	 * numbers resizes it; the bitmap holds what was drawn.
	 */
	private static Bitmap draw(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Calls onTouchEvent directly, skipping dispatch and any touch listener; x is fixed at 10 and
	 * both times are 0.
	 */
	private static void touch(View view, int action, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void fastScrollerReportsEachLetterTheFingerStopsOn() throws Exception {
		// The row indexes are the numbers the test expects to be reported: Anna is 0 and Bob is 1.
		MatrixCursor names = new MatrixCursor(new String[]{"name"});
		for (String name : new String[]{"Anna", "Bob", "Carl", "Dan"})
			names.addRow(new Object[]{name});
		FastScroller scroller = new FastScroller(context);
		scroller.setLetters(names, cursor -> cursor.getString(0));
		List<Long> reported = new ArrayList<>();
		scroller.setScrollToPositionListener(reported::add);
		draw(scroller, 100, 1000);

		// Two gestures at y 10 with an ACTION_UP between them must give exactly two reports of 0
		// in total.
		touch(scroller, MotionEvent.ACTION_DOWN, 10);
		touch(scroller, MotionEvent.ACTION_MOVE, 10);
		touch(scroller, MotionEvent.ACTION_UP, 10);
		touch(scroller, MotionEvent.ACTION_DOWN, 10);
		touch(scroller, MotionEvent.ACTION_MOVE, 10);
		assertEquals(List.of(0L, 0L), reported);

		// B is reached within 50 ms of the last report, then the finger rests there
		field(scroller, "timeMovedLast").setLong(scroller, System.currentTimeMillis() + 60_000);
		touch(scroller, MotionEvent.ACTION_MOVE, 300);
		// With the field at 0 the last move looks long past, so resting at y 301 is expected to
		// add the single report 1, which the move to 300 did not add.
		field(scroller, "timeMovedLast").setLong(scroller, 0);
		touch(scroller, MotionEvent.ACTION_MOVE, 301);
		assertEquals(List.of(0L, 0L, 1L), reported);
	}

	@Test
	public void loadingBarKeepsItsStrokeAndRunsOneAnimatorWhileAttached() throws Exception {
		// A shown Activity supplies a window-attached container, so adding and removing the bar
		// attaches and detaches it.
		ViewGroup content = Robolectric.buildActivity(Activity.class).setup().visible().get().findViewById(android.R.id.content);
		LoadingHorizontal bar = new LoadingHorizontal(context);
		// Read before attaching, so the check below shows that startAnimating alone does not start
		// it while detached.
		ValueAnimator first = (ValueAnimator) field(bar, "animator").get(bar);
		bar.startAnimating();
		assertFalse(first.isStarted());

		draw(bar, 300, 20);
		bar.setColor(Color.RED);
		// The stroke width set up by the 300 by 20 layout must still be 30 after setColor.
		assertEquals(30F, ((Paint) field(bar, "paint").get(bar)).getStrokeWidth(), 0);

		content.addView(bar);
		// Read again after attaching, so the checks follow whichever animator the bar holds once
		// it is in a window.
		ValueAnimator animator = (ValueAnimator) field(bar, "animator").get(bar);
		content.removeView(bar);
		// Detaching must pause this animator, and reattaching must resume the same one rather than
		// leave it paused.
		assertTrue(animator.isPaused());
		content.addView(bar);
		assertTrue(animator.isRunning() && !animator.isPaused());
	}

	@Test
	public void cursorModelClosedDuringItsQueryClosesTheResult() {
		MatrixCursor result = new MatrixCursor(new String[]{"name"});
		// Both handlers run on the main looper, so the idle() below runs all work the model
		// posted.
		Handler main = new Handler(Looper.getMainLooper());
		CursorDataModel<String> model = new CursorDataModel<String>(String.class, main, main, null) {
			@Override
			protected String convert(Cursor cursor) {
				return cursor.getString(0);
			}

			@Override
			protected Cursor getCursor(QueryBuilder queryBuilder) {
				return result;
			}
		};
		// Closed right after construction, while its query may still be pending; the cursor it
		// gets must still end up closed.
		model.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result.isClosed());
	}

	@Test
	public void imageClipFollowsTheViewsSize() throws Exception {
		CustomImageView image = new CustomImageView(context);
		draw(image, 100, 100);
		// The second size differs from the first, so the clip bounds show whether the path was
		// rebuilt on resize rather than kept at 100 by 100.
		draw(image, 200, 150);
		RectF bounds = new RectF();
		((Path) field(image, "clipPath").get(image)).computeBounds(bounds, true);
		assertEquals(new RectF(0, 0, 200, 150), bounds);
	}

	@Test
	public void seekBarReportsAProgressSetAfterDrawingOnce() {
		VerticalSeekBar seekBar = new VerticalSeekBar(context);
		draw(seekBar, 100, 200);
		int[] reported = {0};
		// Registered after the first draw, so only the progress set next can be counted, and it
		// must be counted once.
		seekBar.setProgressChangedListener((position, byUser) -> reported[0]++);
		seekBar.setProgress(2);
		draw(seekBar, 100, 200);
		assertEquals(1, reported[0]);
	}

	@Test
	public void gradientButtonDrawsColorsSetSinceTheLastDraw() {
		GradientButton button = new GradientButton(context);
		// With no background, any pure red pixel comes from the button's own drawing of the colors
		// set after the first draw.
		button.setBackground(null);
		button.setText("WWWW");
		button.setTextSize(60);
		draw(button, 400, 200);
		button.setGradientStartColor(Color.RED);
		button.setGradientEndColor(Color.RED);
		Bitmap drawn = draw(button, 400, 200);
		boolean red = false;
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 200; y++)
				red |= drawn.getPixel(x, y) == Color.RED;
		assertTrue(red);
	}

	@Test
	public void codeRowForcesFocusBeforeAnyCellHadIt() {
		// The cells attribute is given as the string 4; the first child of the first child is
		// expected to take the focus.
		SeparatedEditText code = new SeparatedEditText(context, Robolectric.buildAttributeSet().addAttribute(R.attr.cells, "4").build());
		code.forceFocus();
		assertTrue(((ViewGroup) code.getChildAt(0)).getChildAt(0).isFocused());
	}

	@Test
	public void spriteWithoutADrawableEndsItsThread() throws Exception {
		SpriteView sprite = new SpriteView(context);
		sprite.animThread.join(5000);
		// Read before pause(), so the assertion holds only if the thread ended by itself within
		// the five second wait.
		boolean ended = !sprite.animThread.isAlive();
		sprite.pause();
		assertTrue(ended);
	}
}
