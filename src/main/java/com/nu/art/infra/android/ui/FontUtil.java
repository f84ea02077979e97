/*
 * Loads the bundled font assets into Typefaces and applies them to TextViews. Each public int
 * constant is a font id, and mFonts maps it to an asset path. get looks up the path, creates the
 * Typeface from assets the first time that path is asked for, and returns the cached instance on
 * every later call. setFont applies the result only when it is non-null. The maps are static and
 * unsynchronized, so the cache lasts for the whole process.
 */
package com.nu.art.infra.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

public class FontUtil {

    /**
     * Font ids 1 to 19. Each one is a key in mFonts, so a new font needs both a constant and a
     * matching put.
     */
    public final static int SHARP_SANS_BLACK = 1;
    public final static int SHARP_SANS_BLACK_ITALIC = 2;
    public final static int SHARP_SANS_BOLD = 3;
    public final static int SHARP_SANS_BOOK = 4;
    public final static int SHARP_SANS_BOOK_ITALIC = 5;
    public final static int SHARP_SANS_EXTRA_BOLD = 6;
    public final static int SHARP_SANS_EXTRABOLD_ITALIC = 7;
    public final static int SHARP_SANS_HAIRLINE = 8;
    public final static int SHARP_SANS_HAIRLINE_ITALIC = 9;
    public final static int SHARP_SANS_LIGHT = 10;
    public final static int SHARP_SANS_LIGHT_ITALIC = 11;
    public final static int SHARP_SANS_MEDIUM = 12;
    public final static int SHARP_SANS_MEDIUM_ITALIC = 13;
    public final static int SHARP_SANS_SEMIBOLD = 14;
    public final static int SHARP_SANS_SEMIBOLD_ITALIC = 15;
    public final static int SHARP_SANS_THIN = 16;
    public final static int SHARP_SANS_THIN_ITALIC = 17;
    public final static int SHARP_SANS_ULTRATHIN = 18;
    public final static int SHARP_SANS_ULTRATHIN_ITALIC = 19;

    /**
     * Cache keyed by asset path, so each font file is created from assets only once per process.
     */
    private static HashMap<String, Typeface> mFontCache = new HashMap<String, Typeface>();

    /**
     * Double-brace initializer: an anonymous HashMap subclass whose instance block fills the
     * id-to-path table.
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
     * Private constructor; only the static methods are used.
     */
    private FontUtil() {
    }

    public static void setFont(TextView textView, int fontType) {
        Typeface typeface = get(textView.getContext(), fontType);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * An id that is missing from mFonts gives a null path, which is then used both as the cache
     * key and for asset loading.
     */
    public static Typeface get(Context context, int fontType) {
        String fontPath = mFonts.get(fontType);

        if (!mFontCache.containsKey(fontPath)) {
            // The asset is read only when the cache has no entry for the path. After that, every
            // call returns the same Typeface object.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            mFontCache.put(fontPath, typeface);
        }

        return mFontCache.get(fontPath);
    }
}
