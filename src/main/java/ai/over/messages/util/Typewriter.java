/*
 * TextView that reveals text word by word. Each tick colors the first mIndex words black and the
 * rest white, then schedules the next tick after mDelay, until every word is black. animateText
 * resets the index and restarts the chain, and the Handler runs ticks on the looper of the thread
 * that built the view.
 */
package ai.over.messages.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Typewriter
		extends AppCompatTextView {

	private String mText;

	private int mIndex;

	/**
	 * Delay between words, not between characters.
	 */
	private long mDelay = 500; //Default 500ms delay

	private Handler mHandler = new Handler();

	private Runnable characterAdder = new Runnable() {
		@Override
		public void run() {
			// Splitting on single spaces turns consecutive spaces into empty words, and each empty
			// word takes a tick of its own.
			ArrayList<String> items = new ArrayList<>(Arrays.asList(mText.split(" ")));
			StringBuilder front = new StringBuilder();
			StringBuilder back = new StringBuilder();
			StringBuilder text = new StringBuilder();

			// subList needs mIndex to be at most the word count; the stop check below keeps it
			// there.
			for (String s : items.subList(0, mIndex)) {
				front.append(s);
				front.append(" ");
			}

			if (mIndex < items.size()) {
				List<String> tail = items.subList(mIndex, items.size());
				for (String s : tail) {
					back.append(s);
					back.append(" ");
				}
			}

			// Trace for "a b c": the ticks show "a " black, then "a b ", then "a b c ". mIndex
			// reaches 4 and the chain stops after three ticks; each word keeps a trailing space.
			mIndex++;

			text.append(front).append(back);

			Spannable spannable = new SpannableString(text.toString());
			spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, front.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(Color.WHITE), front.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			setText(spannable);
			if (mIndex <= items.size()) {
				mHandler.postDelayed(characterAdder, mDelay);
			}
		}
	};

	public Typewriter(Context context) {
		super(context);
	}

	public Typewriter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void animateText(String text) {
		mText = text;
		mIndex = 1;
		setText("");
		// Removing the pending tick keeps a restart from running two chains at once.
		mHandler.removeCallbacks(characterAdder);
		mHandler.postDelayed(characterAdder, mDelay);
	}

	/**
	 * Takes effect from the next scheduled tick, including in a chain already running.
	 */
	public void setCharacterDelay(long m) {
		mDelay = m;
	}
}
