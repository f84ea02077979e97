/*
 * Base class for list data that tracks a selection and notifies registered IDataModelListener
 * objects of changes. Subclasses supply items by index and the item count. Selection calls map a
 * position to its item through getItemByIndex and store the items themselves, so a selection
 * follows the item's equals rather than its position. Selection changes, removals and moves reach
 * every listener through dispatchEvent, and item types given to the constructor are resolved to an
 * index by getTypeIndex.
 */
package com.nu.art.infra.android.core.infraApi;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.interfaces.Processor;
import com.nu.art.infra.android.ui.IDataModelListener;

import java.util.ArrayList;

import kotlin.reflect.KClass;
import kotlin.reflect.jvm.internal.KClassImpl;

public abstract class DataModel<Item> {
	/**
	 * Ordered item types; a type's position in this array is the index returned by getTypeIndex.
	 */
	private final Object[] itemsType;
	private IDataModelListener[] listeners = new IDataModelListener[0];
	private ArrayList<Item> selected = new ArrayList<>();
	/**
	 * A ready Runnable that tells every listener the data changed, for use wherever a Runnable is
	 * expected.
	 */
	protected final Runnable notifyDataSetChangedAction = () -> dispatchEvent((listener) -> listener.onDataChanged());
	@SafeVarargs
	protected DataModel(Object... typeParameters) {
		itemsType = typeParameters;
	}

	public final void addListener(IDataModelListener listener) {
		listeners = Tools.append(listeners, listener);
	}

	public final void removeListener(IDataModelListener listener) {
		listeners = Tools.removeElement(listeners, listener);
	}

	/**
	 * Skips an item that is already selected, so calling it twice adds the item once and fires one
	 * event.
	 */
	public final void select(int position) {
		Item itemByIndex = getItemByIndex(position);
		if (isSelected(itemByIndex))
			return;

		_select(true, position, itemByIndex);
	}

	public void toggleSelection(int position) {
		Item itemByIndex = getItemByIndex(position);
		_select(!isSelected(itemByIndex), position, itemByIndex);
	}

	/**
	 * Unlike select, it fires onItemStateChanged even when the item was not selected.
	 */
	public final void unselect(int position) {
		Item itemByIndex = getItemByIndex(position);
		_select(false, position, itemByIndex);
	}

	/**
	 * ArrayList.remove drops only the first equal element, and the event carries the position, not
	 * the item.
	 */
	private void _select(boolean select, int position, Item item) {
		if (select)
			selected.add(item);
		else
			selected.remove(item);

		dispatchEvent((listener) -> listener.onItemStateChanged(position));
	}

	public final boolean isSelected(int position) {
		Item item = getItemByIndex(position);
		return isSelected(item);
	}

	public final boolean isSelected(Item item) {
		return selected.contains(item);
	}

	public abstract Item getItemByIndex(int position);

	protected final void dispatchItemRemovedEvent(int position) {
		dispatchEvent((listener) -> listener.onItemRemoved(position));
	}
	protected void dispatchItemMovedEvent(int fromIndex, int toIndex) {
		dispatchEvent((listener) -> listener.onItemMoved(fromIndex, toIndex));
	}

	public int getPositionForItem(Item item) {
		return -1;
	}

	public abstract int getCount();

	public abstract void close();

	protected final void dispatchEvent(Processor<IDataModelListener> processor) {
		for (IDataModelListener listener : listeners) {
			processor.process(listener);
		}
	}

	/**
	 * Fires one event per newly selected position; positions already selected are skipped without
	 * an event.
	 */
	public void selectAll() {
		for (int i = 0; i < getCount(); i++) {
			select(i);
		}
	}

	public void unselectAll() {
		for (int i = 0; i < getCount(); i++) {
			unselect(i);
		}
	}

	public void clearSelection() {
		for (int i = 0; i < getCount(); i++) {
			unselect(i);
		}
	}

	public final boolean isSelectionMode() {
		return selected.size() > 0;
	}

	public final int getSelectedCount() {
		return selected.size();
	}

	/**
	 * Matches a type by identity, or a Kotlin class by its Java class. With types (String.class,
	 * Integer.class), Integer.class yields 1, and an unlisted type throws
	 * BadImplementationException.
	 */
	int getTypeIndex(Object clazz) {
		for (int i = 0; i < itemsType.length; i++) {
			if (clazz == itemsType[i]) {
				return i;
			}
			Object itemType = itemsType[i];
			if (itemType instanceof KClass && clazz == ((KClassImpl) itemType).getJClass()) {
				return i;
			}
		}
		throw new BadImplementationException("Unmanaged item type in data model: " + clazz);
	}

	int getItemTypesCount() {
		return itemsType.length;
	}
}
