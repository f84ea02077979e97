/*
 * Static helpers for Android text. Three methods colour the first occurrence of a substring, and
 * setHighlightedText also makes it bold and puts the result on a TextView. A fourth method joins
 * two formatted durations with a separator.
 */
package com.nu.art.infra.android.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.nu.art.infra.android.core.Tools;

public class StringTools {

	public static void setHighlightedText(TextView tv, String text, String textToHighlight, int color) {
		Spannable wordtoSpan = new SpannableString(text);
		// Only the first occurrence is styled; if there is no match, the text is set unstyled.
		if (text.contains(textToHighlight)) {
			int startIndex = text.indexOf(textToHighlight);

			wordtoSpan.setSpan(new ForegroundColorSpan(color), startIndex, startIndex + textToHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Also make the highlighted part bold.
			wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + textToHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(wordtoSpan);
	}

	public static CharSequence setColoredSpannable(String textIntent, int color) {
		// A string found in itself starts at 0, so the whole text gets the color.
		return colorSubString(textIntent, textIntent, color);
	}

	public static SpannableString colorSubString(String textIntent, String subStringToColor, int color) {
		return colorSubString(new SpannableString(textIntent), textIntent, subStringToColor, color);
	}

	/**
	 * The index is found in textToColor but the span goes on spannableString, so both must hold
	 * the same text or the range may fall outside it.
	 */
	public static SpannableString colorSubString(SpannableString spannableString, String textToColor, String subStringToColor, int color) {
		int start = textToColor.indexOf(subStringToColor);
		if (start == -1)
			return spannableString;

		spannableString.setSpan(new ForegroundColorSpan(color), start, start + subStringToColor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Formats progress and duration with the same pattern and puts the separator between them,
	 * progress first.
	 */
	public static String getProgressAsString(String pattern, long progress, String seperator, long duration) {
		return Tools.getDurationAsString(pattern, progress) + seperator + Tools.getDurationAsString(pattern, duration);
	}
}
