package com.nu.art.infra.android.ui;

import com.nu.art.infra.android.core.Tools;

public class DurationUtils {

    /**
     * Formats the duration with the "hhh mmmin" pattern, then drops a zero leading part and one
     * leading '0' of what remains. For example, "00h 05min" becomes " 05min", then "05min", then
     * "5min".
     */
    public static String getDurationDisplayString(long duration) {
        String durationString = Tools.getDurationAsString("hhh mmmin", duration);

        durationString = removeZerosFromBeginningOfDurationString(durationString);
        // Removes the leading '0' of the first number only.
        durationString = durationString.trim().replaceFirst("^0", "");

        return durationString;
    }

    /**
     * If the string starts with "00", the first three characters are removed: the zero field plus
     * the character after it. The input must be at least two characters long.
     */
    public static String removeZerosFromBeginningOfDurationString(String duration) {
        String first2Characters = duration.substring(0, 2);

        if (first2Characters.equalsIgnoreCase("00")) {
            duration = duration.substring(3, duration.length());
        }

        return duration;
    }
}
