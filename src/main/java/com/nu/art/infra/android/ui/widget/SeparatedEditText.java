/*
 * Lays out a horizontal row of single-character text cells, each with its own underline, for
 * typing a code. The count comes from the cells attribute; buildView inflates one cell layout per
 * position, uses the index 0..n-1 as each EditText's view id, and attaches a text watcher, a focus
 * listener and a key listener to it. The watcher and key listener move focus forward as characters
 * arrive and backward on delete, and once the last cell holds text the joined string of all cells
 * goes to the InputCompleteListener.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mideno.android.infra.R;
import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.implementors.TextWatcherImpl;

public class SeparatedEditText
		extends LinearLayout {
	private static final int DEF_CELLS_COUNT = 4;
	private       int           mSectionsCount     = DEF_CELLS_COUNT;
	/**
	 * Sized for the default four cells; buildView replaces both arrays with ones of the configured
	 * length.
	 */
	private       EditText[]    inputEditTexts     = new EditText[mSectionsCount];
	private       View[]        underlines         = new View[mSectionsCount];
	private       int           focusedUnderlineColor;
	/**
	 * Remembered so forceFocus can return the cursor to the cell last worked in.
	 */
	private       EditText      lastFocusedEditText;
	private       InputCompleteListener inputCompleteListener;

	public SeparatedEditText(Context context) {
		super(context);
		init(null);
	}

	public SeparatedEditText(Context context,
			AttributeSet attrs) {
		super(context,
				attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		focusedUnderlineColor = getDefaultUnderlineColor();

		setOrientation(LinearLayout.HORIZONTAL);

		if (attrs != null) {
			TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
					attrs,
					R.styleable.SeparatedTextView,
					0,
					0);

			try {
				mSectionsCount = attributes.getInteger(R.styleable.SeparatedTextView_cells,
						-1);
				focusedUnderlineColor = attributes.getInteger(R.styleable.SeparatedTextView_focused_color,
						getDefaultUnderlineColor());
				// -1 marks a missing cells attribute, in which case no cells are inflated.
				if (mSectionsCount != -1)
					buildView();
			} finally {
				attributes.recycle();
			}
		}
	}

	private int getDefaultUnderlineColor() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(android.R.color.white,
				null) : getResources().getColor(android.R.color.white);
	}

	private void buildView() {
		removeAllViews();

		inputEditTexts = new EditText[mSectionsCount];
		underlines = new View[mSectionsCount];

		for (int i = 0; i < mSectionsCount; i++) {
			View rootUnderlineView = LayoutInflater.from(getContext()).inflate(R.layout.custom_v1__underline_edittext,
					null);
			final EditText inputEditText = (EditText) rootUnderlineView.findViewById(R.id.separated_text_edit);
			// The index becomes the view id, which the key listener reads back with getId and
			// setNextFocusDownId uses to chain cells.
			inputEditText.setId(i);
			inputEditTexts[i] = inputEditText;

			View underline = rootUnderlineView.findViewById(R.id.underline);
			underlines[i] = underline;

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			// Layout margins are in raw pixels.
			params.leftMargin = 16;
			params.rightMargin = 16;
			params.weight = 1.0f;
			addView(rootUnderlineView,
					params);

			// The last cell shows a Done action on the keyboard; each other cell shows Next
			// pointing at the following cell's id.
			if (i == mSectionsCount - 1)
				inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			else {
				inputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				inputEditText.setNextFocusDownId(i + 1);
			}

			inputEditText.addTextChangedListener(getTextWatcher(inputEditText));

			inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v,
						boolean hasFocus) {
					// The cell's underline takes the focused colour while it has focus and goes
					// back to white when it loses it.
					underlines[Tools.indexOf(inputEditTexts,
							v)].setBackgroundColor(hasFocus ? focusedUnderlineColor : getDefaultUnderlineColor());
					if (hasFocus)
						lastFocusedEditText = (EditText) v;
				}
			});

			inputEditText.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v,
						int keyCode,
						KeyEvent event) {

					int id = v.getId();
					EditText editText = ((EditText) v);
					int action = event.getAction();
					// Delete in cell 0 just clears it; elsewhere it clears the current cell if it
					// has text, otherwise clears the previous cell and focuses it, so repeated
					// presses walk left one cell each.
					if ((keyCode == KeyEvent.KEYCODE_DEL) && (action == KeyEvent.ACTION_DOWN)) {
						if (id == 0) {
							inputEditTexts[id].setText("");
							return true;
						}
						if (editText.getText().toString().length() != 0)
							editText.setText("");
						else {
							inputEditTexts[id - 1].setText("");
							inputEditTexts[id - 1].requestFocus();
						}
					} else if ((action == KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_DEL)) {
						// On key release the code is reported only if every cell through the last
						// has text; the first empty cell ends the scan.
						for (EditText cell : inputEditTexts) {
							if (cell.getText().toString().length() == 0)
								return false;
							if (cell == inputEditTexts[inputEditTexts.length - 1]) {
								if (inputCompleteListener != null)
									inputCompleteListener.onCodeEntered(getValidationCode());
								return false;
							}
						}
					} else if (action == KeyEvent.ACTION_DOWN) {
						if (inputEditText == inputEditTexts[inputEditTexts.length - 1]) {
							// the last cell has no next cell to move to
							if (inputCompleteListener != null && editText.getText().toString().length() != 0)
								inputCompleteListener.onCodeEntered(getValidationCode());
							return false;
						} else {
							// If the next cell is empty it takes focus, and when the current cell
							// already holds a character the key's label goes into the next cell;
							// otherwise focus jumps to the first empty cell, or to the last when
							// all are full.
							EditText nextEditText = inputEditTexts[(v.getId() + 1)];
							if (nextEditText.getText().toString().length() == 0) {
								nextEditText.requestFocus();
								if (!(editText.getText().toString().length() == 0))
									nextEditText.setText(Character.toString(event.getDisplayLabel()));
							} else {
								for (EditText cell : inputEditTexts) {
									if (cell.getText().toString().length() == 0) {
										cell.requestFocus();
										return false;
									}

								}
								inputEditTexts[inputEditTexts.length - 1].requestFocus();
							}
						}
					}

					// Returning false lets the EditText still handle the key itself.
					return false;
				}
			});
		}
	}

	@NonNull
	private TextWatcherImpl getTextWatcher(final EditText inputEditText) {
		return new TextWatcherImpl() {
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing a cell fires this too; the empty check keeps a clear from moving focus.
				if (TextUtils.isEmpty(s.toString()))
					return;
				if (inputEditText == inputEditTexts[inputEditTexts.length - 1]) {
					if (inputCompleteListener != null)
						inputCompleteListener.onCodeEntered(getValidationCode());
				} else {
					// Any other cell passes focus to its right-hand neighbour once a character
					// lands in it.
					int index = Tools.indexOf(inputEditTexts,
							inputEditText);
					inputEditTexts[index + 1].requestFocus();
				}
			}
		};
	}

	public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
		this.inputCompleteListener = inputCompleteListener;
	}

	public interface InputCompleteListener {
		void onCodeEntered(String code);
	}

	public void clearInput() {
		for (EditText editText : inputEditTexts) {
			editText.setText("");
		}
		// Cell ids are 0..n-1, so this looks up the first cell.
		View view = findViewById(inputEditTexts[0].getId());
		view.requestFocus();
	}

	/**
	 * Joins cell texts left to right; cells holding 1, 2, nothing and 4 give 124.
	 */
	private String getValidationCode() {
		String result = "";
		for (EditText et : inputEditTexts) {
			result = result + et.getText().toString();
		}
		return result;
	}

	public void forceFocus() {
		// lastFocusedEditText stays null until some cell has gained focus; until then the row
		// hands focus to its first cell.
		(lastFocusedEditText != null ? lastFocusedEditText : this).requestFocus();
	}
}
