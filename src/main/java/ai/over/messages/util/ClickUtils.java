package ai.over.messages.util;

import android.view.MotionEvent;
import android.view.View;

public class ClickUtils {

	/**
	 * Fades the view while it is pressed; the touch is not consumed, so clicks still arrive.
	 */
	public static void fadeClick(View view) {
		view.setOnTouchListener((v, event) -> {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.animate().alpha(0.5f).setDuration(100).start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.animate().alpha(1f).setDuration(100).start();
					break;
			}
			return false;
		});
	}
}
