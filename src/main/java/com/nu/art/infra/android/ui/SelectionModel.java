package com.nu.art.infra.android.ui;

/**
 * Selection state over integer positions, plus a flag for selection mode.
 */
public interface SelectionModel {
	boolean isSelected(int position);

	void toggleSelection(int position);

	// Empty the current selection set
	void clear();

	boolean isSelectionMode();

	void unselectAll();

	void selectAll();
}
