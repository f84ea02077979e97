/*
 * Holds the five arguments of a content-provider query (uri, projection, selection and its
 * arguments, sort order) in final fields that only the constructor sets.
 */
package com.nu.art.infra.android.ui;

import android.net.Uri;

/**
 * Description of a content-provider query, handed to CursorDataModel.getCursor.
 */
public class QueryBuilder {

	public final Uri uri;

	public final String[] projection;

	public final String selection;

	public final String[] selectionArgs;

	public final String sortOrder;

	public QueryBuilder(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		this.uri = uri;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
	}
}
