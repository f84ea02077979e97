/*
 * TextView that shows call status text. disconnect shows a formatted message with the caller's
 * name: the last ten characters are red, and the rest are gray and two pixels smaller. connect and
 * loading each start a loop that repeats every 400 ms and animates trailing characters by coloring
 * the last points characters differently. Both loops share points and stop re-posting once
 * disconnect sets the disconnecting state.
 */
package ai.over.messages.util;

import ai.over.messages.R;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

public class MessageTextView
		extends AppCompatTextView {

	/**
	 * Holds only STATE_NOT_VISIBLE or STATE_DISCONNECTING; only the second one changes behavior.
	 */
	private int state;

	private int STATE_DISCONNECTING = 2;

	private int STATE_NOT_VISIBLE = 3;

	/**
	 * Count of trailing characters given the second color. Each tick wraps 0 back to 4 and then
	 * decrements, so it cycles 2, 1, 0, 3, 2 and so on.
	 */
	private int points = 3;

	public MessageTextView(Context context) {
		super(context);
		state = STATE_NOT_VISIBLE;
	}

	public MessageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = STATE_NOT_VISIBLE;
	}

	public MessageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		state = STATE_NOT_VISIBLE;
	}

	public void disconnect(
			String name) {
		state = STATE_DISCONNECTING;
		// getTextSize is in pixels, so the message runs two pixels smaller.
		int size = (int) (getTextSize() - 2);
		Spannable spannable = new SpannableString(getContext().getString(R.string.disconnected, name));
		// The formatted string must be at least ten characters long, or the span bounds go
		// negative.
		spannable.setSpan(new AbsoluteSizeSpan(size), 0, spannable.length() - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray14)), 0, spannable.length() - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red3)), spannable.length() - 10, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spannable);
	}

	public void connect() {
		// The state is checked only inside the posted tick. After disconnect, the next tick sets
		// no text and posts nothing more.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (points == 0) points = 4;
				points--;
				Spannable spannable = new SpannableString(getContext().getString(R.string.connecting_the_call));
				// Green up to the last points characters, white for the rest.
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green3)), 0, spannable.length() - points, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(Color.WHITE), spannable.length() - points, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (state != STATE_DISCONNECTING) {
					setText(spannable);
					connect();
				}
			}
		}, 400);
	}

	public void loading() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (points == 0) points = 4;
				points--;

				Spannable spannable = new SpannableString(getContext().getString(R.string.loading_the_call));
				// Transparent trailing characters make dots seem to appear one at a time; with
				// points at 2, only the first of three trailing dots shows.
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.white)), 0, spannable.length() - points, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.transparent)), spannable.length() - points, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (state != STATE_DISCONNECTING) {
					setText(spannable);
					loading();
				}
			}
		}, 400);
	}
}
