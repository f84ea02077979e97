/*
 * Maps a Cursor row to a Type through Function's method, and maps a Type back to ContentValues for
 * writing.
 */
package com.nu.art.infra.android.ui;

import android.content.ContentValues;
import android.database.Cursor;

import com.nu.art.infra.android.interfaces.Function;

public interface CursorConverter<Type>
		extends Function<Cursor, Type> {

	ContentValues toContentValues(Type item);
}
