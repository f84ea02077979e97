/*
 * Static helpers that share no state. The array helpers never change their input: append and
 * removeElement return a new array, except that removeElement returns the same array when the
 * element is absent. indexOf matches by identity or by equals. Other methods create instances
 * through no-arg constructors, parse and shift server dates, format durations, delete, create and
 * zip files, and convert dp to pixels.
 */
package com.nu.art.infra.android.core;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.interfaces.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers: copy-on-write arrays, reflection, dates, files and screen units.
 */
public final class Tools {

	/**
	 * Format of the server dates (Messages.date, CallLogsResponse.lastActivity), without a zone.
	 */
	private static final String ServerDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";

	private Tools() {}

	public static <T> T[] append(T[] array, T element) {
		// copyOf keeps the runtime component type, so [a, b] plus c gives a new [a, b, c] of the
		// same array class.
		T[] newArray = Arrays.copyOf(array, array.length + 1);
		newArray[array.length] = element;
		return newArray;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] removeElement(T[] array, T element) {
		// Only the first match is removed, so removing b from [a, b, b] gives [a, b].
		int index = indexOf(array, element);
		if (index == -1)
			return array;

		// Array.newInstance with the input's component type keeps the runtime type behind the
		// cast.
		T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
		// Copies the part before index, then shifts the part after it down by one. For index 1 of
		// length 4, one element is copied, then slots 2..3 move to 1..2.
		System.arraycopy(array, 0, newArray, 0, index);
		System.arraycopy(array, index + 1, newArray, index, array.length - index - 1);
		return newArray;
	}

	public static <T> int indexOf(T[] array, T item) {
		for (int i = 0; i < array.length; i++) {
			// == lets a null item match a null slot; otherwise equals is called on the item.
			if (array[i] == item || (item != null && item.equals(array[i])))
				return i;
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<? extends T> items, Class<T> type) {
		// An array of exactly the collection's size is filled in place by toArray.
		return items.toArray((T[]) Array.newInstance(type, items.size()));
	}

	public static <T> List<T> filter(Function<T, Boolean> filter, Collection<T> items) {
		ArrayList<T> filtered = new ArrayList<>();
		for (T item : items) {
			// The function's Boolean result is unboxed, so it must not return null.
			if (filter.map(item))
				filtered.add(item);
		}
		return filtered;
	}

	/**
	 * Filters through the list form, then copies the kept items into a new array of type.
	 */
	public static <T> T[] filter(Class<T> type, Function<T, Boolean> filter, T[] items) {
		return toArray(filter(filter, Arrays.asList(items)), type);
	}

	/**
	 * Also opens private and protected no-arg constructors.
	 */
	public static <T> T newInstance(Class<T> type) {
		try {
			// Only a no-arg constructor declared on the type itself is found. A missing
			// constructor, an abstract type or a constructor that throws all end in
			// BadImplementationException.
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new BadImplementationException("Cannot create instance of: " + type.getName(), e);
		}
	}

	public static <T> T[] getEnumValues(Class<T> enumType) {
		// Returns null when the type is not an enum.
		return enumType.getEnumConstants();
	}

	public static int dpToPx(Resources res, float dp) {
		// Multiplies dp by the display density and truncates. For example, 10 dp at density 2.625
		// gives 26.25, so 26 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	public static boolean isMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static Rect getViewRealRect(View view) {
		int[] location = new int[2];
		// getLocationOnScreen fills the top-left x and y, and the rect adds the view's width and
		// height to them.
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	/**
	 * Parses a server date in the device time zone; null if it cannot be parsed.
	 */
	public static Date getDateNoZone(String date) {
		if (date == null)
			return null;

		try {
			// A new SimpleDateFormat is created on each call, because the class is not
			// thread-safe. Text that does not match the pattern from its start gives null.
			return new SimpleDateFormat(ServerDateFormat, Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Rewrites a UTC server date in the device time zone, same format. Null or unparseable input is
	 * returned as is.
	 */
	public static String Convert_UTC_to_Local(String utc) {
		if (utc == null)
			return null;

		SimpleDateFormat format = new SimpleDateFormat(ServerDateFormat, Locale.getDefault());
		// The input is parsed as UTC, then the same formatter is switched to the default zone for
		// output. For example, hour 10 in UTC prints as hour 12 in a UTC+2 zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = format.parse(utc);
			format.setTimeZone(TimeZone.getDefault());
			return format.format(date);
		} catch (ParseException e) {
			return utc;
		}
	}

	/**
	 * Widens the int to the long overload.
	 */
	public static String getDurationAsString(String pattern, int millis) {
		return getDurationAsString(pattern, (long) millis);
	}

	/**
	 * Replaces "hh", "mm" and "ss" in the pattern by two-digit hours, minutes and seconds of the
	 * duration; other characters stay, e.g. "hhh mmmin" gives "01h 05min" and "mm:ss" "65:09".
	 * Minutes are not wrapped into hours when the pattern has no "hh".
	 */
	public static String getDurationAsString(String pattern, long millis) {
		// Totals are computed first. Each is reduced only when the pattern shows the next larger
		// unit, so "ss" alone gives total seconds: 3909000 ms gives "3909".
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		if (pattern.contains("hh"))
			minutes %= 60;
		if (pattern.contains("mm"))
			seconds %= 60;

		return pattern.replace("hh", String.format(Locale.US, "%02d", hours))
				.replace("mm", String.format(Locale.US, "%02d", minutes))
				.replace("ss", String.format(Locale.US, "%02d", seconds));
	}

	public static void delete(File file)
			throws IOException {
		// A missing file is not an error.
		if (!file.exists())
			return;

		// listFiles is null for a plain file, which goes straight to delete. Folders are emptied
		// depth-first, because a folder must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children) {
				delete(child);
			}

		if (!file.delete())
			throw new IOException("Cannot delete: " + file.getAbsolutePath());
	}

	public static void mkdir(File folder)
			throws IOException {
		// Also returns when the folder already exists. If a plain file has that name, mkdirs fails
		// and IOException is thrown.
		if (folder.isDirectory())
			return;

		if (!folder.mkdirs())
			throw new IOException("Cannot create folder: " + folder.getAbsolutePath());
	}

	public static void createNewFile(File file)
			throws IOException {
		File parent = file.getParentFile();
		if (parent != null)
			mkdir(parent);

		// createNewFile returns false when the path already exists; that counts as success only
		// when it is a regular file.
		if (!file.createNewFile() && !file.isFile())
			throw new IOException("Cannot create file: " + file.getAbsolutePath());
	}

	public static void copyStreamFully(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 8 KB chunks until read returns -1, and closes neither stream.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * Writes the files, by name, into a new zip file.
	 */
	public static void archive(File zipFile, File... files)
			throws IOException {
		// try-with-resources closes the zip and each input, also on failure. Entries are named by
		// file name only, so two files with the same name make putNextEntry throw a ZipException.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				try (FileInputStream in = new FileInputStream(file)) {
					// copyStreamFully flushes but does not close, so the zip stays open for the
					// next entry.
					copyStreamFully(in, zip);
				}
				zip.closeEntry();
			}
		}
	}
}
