/*
 * DataModel backed by an in-memory ArrayList. Items are read by index and counted straight from
 * that list. Adding, removing and clearing change the list without dispatching any event. Only
 * swapItemsByPosition notifies listeners, through dispatchItemMovedEvent.
 */
package com.nu.art.infra.android.ui;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.DataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.KClass;

public class ArrayDataModel<Item>
		extends DataModel<Item> {

    ArrayList<Item> items = new ArrayList<>();


    /**
     * Item types can be given as Java classes or as Kotlin KClass values. Both are passed straight
     * to DataModel.
     */
    public ArrayDataModel(Class<? extends Item>... itemTypes) {
        super(itemTypes);
    }

    public ArrayDataModel(KClass<? extends Item>... itemTypes) {
        super(itemTypes);
    }

    @Deprecated
    public void addAll(List<Item> data) {
        items.addAll(data);
    }

    public void addList(Collection<Item> data) {
        items.addAll(data);
    }


    public void add(Item item) {
        items.add(item);
    }

    @SuppressWarnings("unchecked")
    public void addAll(Item... item) {
        items.addAll(Arrays.asList(item));
    }

    public void removeAll(List<Item> data) {
        items.removeAll(data);
    }

    @SuppressWarnings("unchecked")
    public void removeAll(Item... item) {
        // Removes every element equal to any of the arguments, while remove(Item) removes only the
        // first equal element.
        items.removeAll(Arrays.asList(item));
    }

    public void remove(Item item) {
        items.remove(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Item getItemByIndex(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void close() {
        // Nothing to do  :-)
    }

    public final int indexOf(Item item) {
        return items.indexOf(item);
    }

    public void select(Item item) {
        // Looks up the position with indexOf, which gives -1 when the item is not in the list.
        select(indexOf(item));
    }

    public void unselect(Item item) {
        unselect(indexOf(item));
    }

    public void swapItemsByPosition(int fromPosition, int toPosition) {
        // Positions outside the list make Collections.swap throw before the move event is
        // dispatched.
        Collections.swap(items, fromPosition, toPosition);

        dispatchItemMovedEvent(fromPosition, toPosition);
    }

    /**
     * Builds a typed array of the current items through Tools.toArray, using clazz as the element
     * type.
     */
    public final Item[] toArray(Class<Item> clazz) {
        //noinspection unchecked
        return Tools.toArray(items, clazz);
    }
}
