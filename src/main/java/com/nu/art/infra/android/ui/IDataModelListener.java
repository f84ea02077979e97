/*
 * Callbacks a data model sends its observers: a full data change, an item moved between positions,
 * an item removed, or an item's state changed.
 */
package com.nu.art.infra.android.ui;

public interface IDataModelListener {

	void onDataChanged();

	void onItemMoved(int fromPosition, int toPosition);

	void onItemRemoved(int position);

	void onItemStateChanged(int position);
}
