/*
 * DataModel over a database Cursor. refresh posts getCursor to the background handler, and the
 * result is swapped in on the UI handler. The constructor starts the first query. Reads by index
 * move the current cursor and convert the row. After each swap, performAfter runs once and is then
 * reset to notifyDataSetChangedAction, which lets notifyItemRemoved send a single removal event in
 * place of a full data change. close and onDestroy mark the model closed and release the cursor.
 */
package com.nu.art.infra.android.ui;

import android.database.Cursor;
import android.os.Handler;

import com.nu.art.infra.android.core.infraApi.DataModel;
import com.nu.art.infra.android.interfaces.LifeCycleListener;

public abstract class CursorDataModel<ItemType>
    extends DataModel<ItemType> implements LifeCycleListener {

    private final QueryBuilder queryBuilder;
    private Cursor cursor;
    private boolean closed;

    private Handler uiHandler;
    private Handler backgroundHandler;


    protected CursorDataModel(Class<ItemType> itemType, Handler uiHandler, Handler backgroundHandler, QueryBuilder queryBuilder) {
        super(itemType);

        this.queryBuilder = queryBuilder;
        this.uiHandler = uiHandler;
        this.backgroundHandler = backgroundHandler;

        init();
    }

    private void init() {
        refresh();
    }

    public final void refresh() {
        backgroundHandler.post(getCursorAction);
    }

    // Queries on the background handler, then swaps the cursor on the UI handler
    private Runnable getCursorAction = new Runnable() {
        @Override
        public void run() {
            final Cursor newCursor = getCursor(queryBuilder);
            if (newCursor != null) {
                // Positions the new cursor on its first row before it is handed to the UI handler.
                newCursor.moveToFirst();
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The previous cursor is closed before the swap. After close(), the new result
                    // is closed instead of installed.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    if (closed) {
                        if (newCursor != null) {
                            newCursor.close();
                        }
                        return;
                    }
                    cursor = newCursor;
                    performAfter.run();
                    performAfter = notifyDataSetChangedAction;
                }
            });
        }
    };

    /**
     * One-shot action run after the next cursor swap. Each swap resets it to the full data-changed
     * notification.
     */
    private Runnable performAfter = notifyDataSetChangedAction;

    public final void notifyItemRemoved(final int index) {
        // For example, notifyItemRemoved(3) makes the next swap dispatch a removal at 3 in place
        // of a data-changed event; later refreshes go back to the default.
        performAfter = new Runnable() {
            @Override
            public void run() {
                dispatchItemRemovedEvent(index);
            }
        };

        refresh();
    }

    protected abstract ItemType convert(Cursor cursor);

    protected abstract Cursor getCursor(QueryBuilder queryBuilder);

    @Override
    public final ItemType getItemByIndex(int index) {
        // Reads need an installed cursor. The cursor's position is moved on each read, so convert
        // sees the row at index.
        cursor.moveToPosition(index);
        return convert(cursor);
    }

    @Override
    public int getCount() {
        // Before the first query finishes, and after close, the model reports no items.
        if (cursor == null) {
            return 0;
        }

        return cursor.getCount();
    }

    @Override
    public void close() {
        // closed is set first so a query still in flight closes its cursor instead of installing it.
        closed = true;
        if (cursor == null) {
            return;
        }
        if (cursor.isClosed()) {
            return;
        }

        cursor.close();
        cursor = null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        close();
    }
}
