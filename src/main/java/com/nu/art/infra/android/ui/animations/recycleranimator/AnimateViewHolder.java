package com.nu.art.infra.android.ui.animations.recycleranimator;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

/**
 * Implemented by view holders that run their own add and remove animations in a recycler view. The
 * pre methods put the holder's views into their starting state. The animate methods then move the
 * views to their final state. They must hand the given listener to the animation they start, so
 * the caller learns when it starts, ends or is cancelled.
 */
public interface AnimateViewHolder {

    /**
     * Prepares the {@link RecyclerView.ViewHolder}
     * to get ready to be rendered to the recycler view.
     * The view holder's view is at the same position it was in the recycler view.
     * Subclasses should implement this method to set the {@link View}s
     * into the pre-animation state they need to be in before an removeItem
     *
     * @param holder The holder that is about to be removed from the recycler view.
     */
    void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);

    /**
     * Animates the {@link RecyclerView.ViewHolder}
     * out of and then removed the recycler view.
     * The view holder's view is at the same position it will be in the recycler view.
     * Subclasses should implement this method to set the {@link View}s
     * into the post-animation state they need to be in after an removeItem
     *
     * @param holder The holder that is being removed from the recycler view.
     */
    void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    /**
     * Prepares the {@link RecyclerView.ViewHolder}
     * to get ready to be rendered to the recycler view.
     * The view holder's view is at the same position it will be in the recycler view.
     * Subclasses should implement this method to set the {@link View}s
     * into the pre-animation state they need to be in before an animateAdd
     *
     * @param holder The holder that was just created and is about to be added to the recycler view.
     */
    void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * Animates the {@link RecyclerView.ViewHolder}
     * inside the recycler view at its position it is supposed to be.
     * The view holder's view is at the same position it will be in the recycler view.
     * Subclasses should implement this method to set the {@link View}s
     * into the post-animation state they need to be in after an animateAdd.
     *
     * @param holder The holder that was just created and is about to be added to the recycler view.
     */
    void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);
}
