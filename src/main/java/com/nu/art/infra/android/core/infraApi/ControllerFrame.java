/*
 * A FrameLayout that, in the layout editor, inflates the layout named by its nestedLayoutId
 * attribute as its own children, so the preview shows content. All three constructors funnel into
 * init.
 */
package com.nu.art.infra.android.core.infraApi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mideno.android.infra.R;

public class ControllerFrame
	extends FrameLayout
{
	public ControllerFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public ControllerFrame(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ControllerFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		// the nested layout is only inflated for the layout editor preview
		if (attrs != null && !isInEditMode())
			return;

		Resources.Theme theme = getContext().getTheme();
		TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.ControllerFrame, 0, 0);
		try
		{

			// A value of -1 marks an absent attribute, and then nothing is inflated; the finally
			// block recycles the TypedArray on every path, including this early return.
			int nestedLayoutId = typedArray.getInteger(R.styleable.ControllerFrame_nestedLayoutId, -1);
			if (nestedLayoutId == -1)
				return;

			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			layoutInflater.inflate(nestedLayoutId, this);
		}
		finally
		{
			typedArray.recycle();
		}
	}
}
