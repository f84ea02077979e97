/*
 * Loads the app's bundled font files by integer id and caches each Typeface by asset path in a
 * static map, so each file is read from assets at most once per process. setFont applies a font to
 * a TextView through the same cache.
 */
package ai.over.messages.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

public class FontUtil {
	/**
	 * Plain HashMap with no synchronization, keyed by asset path and kept for the life of the
	 * process.
	 */
	private static HashMap<String, Typeface> mFontCache = new HashMap<String, Typeface>();

	/**
	 * This initializer uses constants declared further down. That works because they are
	 * compile-time constants, which the compiler inlines.
	 */
	private static HashMap<Integer, String> mFonts = new HashMap<Integer, String>() {{
		put(SHARP_SANS_BLACK, "fonts/sharp_sans_black.otf");
		put(SHARP_SANS_BLACK_ITALIC, "fonts/sharp_sans_black_italic.otf");
		put(SHARP_SANS_BOLD, "fonts/sharp_sans_bold.otf");
		put(SHARP_SANS_BOOK, "fonts/sharp_sans_book.otf");
		put(SHARP_SANS_BOOK_ITALIC, "fonts/sharp_sans_book_italic.otf");
		put(SHARP_SANS_EXTRA_BOLD, "fonts/sharp_sans_extra_bold.otf");
		put(SHARP_SANS_EXTRABOLD_ITALIC, "fonts/sharp_sans_extrabold_italic.otf");
		put(SHARP_SANS_HAIRLINE, "fonts/sharp_sans_hairline.otf");
		put(SHARP_SANS_HAIRLINE_ITALIC, "fonts/sharp_sans_hairline_italic.otf");
		put(SHARP_SANS_LIGHT, "fonts/sharp_sans_light.otf");
		put(SHARP_SANS_LIGHT_ITALIC, "fonts/sharp_sans_light_italic.otf");
		put(SHARP_SANS_MEDIUM, "fonts/sharp_sans_medium.otf");
		put(SHARP_SANS_MEDIUM_ITALIC, "fonts/sharp_sans_medium_italic.otf");
		put(SHARP_SANS_SEMIBOLD, "fonts/sharp_sans_semibold.otf");
		put(SHARP_SANS_SEMIBOLD_ITALIC, "fonts/sharp_sans_semibold_italic.otf");
		put(SHARP_SANS_THIN, "fonts/sharp_sans_thin.otf");
		put(SHARP_SANS_THIN_ITALIC, "fonts/sharp_sans_thin_italic.otf");
		put(SHARP_SANS_ULTRATHIN, "fonts/sharp_sans_ultrathin.otf");
		put(SHARP_SANS_ULTRATHIN_ITALIC, "fonts/sharp_sans_ultrathin_italic.otf");
	}};

	/**
	 * Ids run from 1 to 19 with no gaps. A new font needs both a constant and a matching put
	 * above.
	 */
	public static final int SHARP_SANS_BLACK = 1;

	public static final int SHARP_SANS_BLACK_ITALIC = 2;

	public static final int SHARP_SANS_BOLD = 3;

	public static final int SHARP_SANS_BOOK = 4;

	public static final int SHARP_SANS_BOOK_ITALIC = 5;

	public static final int SHARP_SANS_EXTRA_BOLD = 6;

	public static final int SHARP_SANS_EXTRABOLD_ITALIC = 7;

	public static final int SHARP_SANS_HAIRLINE = 8;

	public static final int SHARP_SANS_HAIRLINE_ITALIC = 9;

	public static final int SHARP_SANS_LIGHT = 10;

	public static final int SHARP_SANS_LIGHT_ITALIC = 11;

	public static final int SHARP_SANS_MEDIUM = 12;

	public static final int SHARP_SANS_MEDIUM_ITALIC = 13;

	public static final int SHARP_SANS_SEMIBOLD = 14;

	public static final int SHARP_SANS_SEMIBOLD_ITALIC = 15;

	public static final int SHARP_SANS_THIN = 16;

	public static final int SHARP_SANS_THIN_ITALIC = 17;

	public static final int SHARP_SANS_ULTRATHIN = 18;

	public static final int SHARP_SANS_ULTRATHIN_ITALIC = 19;

	private FontUtil() {
	}


	public static Typeface get(Context context, int fontId) {
		// Only the ids mapped above have a path.
		String font = mFonts.get(fontId);

		// The first call for a path creates the Typeface from assets; later calls return the
		// cached one. For example, calling get with SHARP_SANS_BOLD twice reads
		// fonts/sharp_sans_bold.otf once.
		if (!mFontCache.containsKey(font)) {

			mFontCache.put(font, Typeface.createFromAsset(context.getAssets(), font));
		}
		return mFontCache.get(font);
	}

	public static void setFont(TextView textView, int fontKey) {
		Typeface typeface = get(textView.getContext(), fontKey);
		if(typeface != null) {
			textView.setTypeface(typeface);
		}
	}
}
