/*
 * ProgressBar subclass that passes its constructors and animation start/end hooks straight to
 * ProgressBar and adds no behavior.
 */
package ai.over.messages.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressLogo
		extends ProgressBar {
	public ProgressLogo(Context context) {
		super(context);
	}

	public ProgressLogo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressLogo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This four-argument constructor exists on ProgressBar only from API 21.
	 */
	public ProgressLogo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();

	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}
}
