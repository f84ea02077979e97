/*
 * Base for a view that draws one item of a typed list inside a RecyclerView. `_createView` is the
 * entry point: it inflates the root through `createView`, then hands that view to the subclass's
 * `extractViews`. After that, `setItem` stores the data and `render()` passes it to the abstract
 * `render(item)`. The selection helpers need a `SelectionModel`, a `PositionResolver` and a holder
 * injected first; each change ends by asking the holder to invalidate its data model. Most UI
 * helpers cast the root view's context to `BaseActivity` and delegate to it, so they only work
 * once the root view exists.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.core.logger.Log;
import com.nu.art.infra.android.core.utils.BusyState;
import com.nu.art.infra.android.interfaces.Processor;
import com.nu.art.infra.android.ui.SelectionModel;

public abstract class ItemRenderer<ItemToRender> {
	@SuppressWarnings("all")
	private String tag = getClass().getSimpleName();

	/**
	 * Null until `_createView` or `setRootView` runs. Until then, `getContext` and every helper
	 * built on it throw a `NullPointerException`.
	 */
	View rootView;

	/**
	 * A value of -1 means no layout was given: `createView` then throws unless a subclass
	 * overrides it.
	 */
	final int layoutId;

	public ItemToRender item;

	protected final InfraApi infraApi;

	protected SelectionModel selectionModel;

	/**
	 * Used by the selection helpers to invalidate the data model after a change, so it must be set
	 * before any of them is called.
	 */
	protected GenericRecyclerAdapter.FinalViewHolder holder;

	/**
	 * Backs `canExecute`, which subclasses use to ignore repeated actions while one is still
	 * running.
	 */
	private BusyState busyState = new BusyState();

	protected abstract void render(ItemToRender item);

	private GenericRecyclerAdapter.PositionResolver positionResolver;

	protected abstract void extractViews(View rootView);

	public void setOnClickListener(final View.OnClickListener listener) {
		rootView.setOnClickListener(listener);
	}

	protected void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		rootView.setOnLongClickListener(onLongClickListener);
	}

	/**
	 * Captures the `InfraApi` singleton once. The resource, manager and logging-free helpers below
	 * all go through this reference.
	 */
	protected ItemRenderer(final int layoutId) {
		this.layoutId = layoutId;
		infraApi = InfraApi.getInstance();
	}

	protected final void addContentController(BaseActivity.ControllerLayer layer) {
		((BaseActivity) getContext()).addContentController(layer);
	}

	/**
	 * Clears the model first, so the toggle on this renderer's position starts from an empty
	 * selection.
	 */
	protected final void singleSelect() {
		selectionModel.clear();
		toggleSelection();
	}

	protected final void clearSelection() {
		selectionModel.clear();
		holder.invalidateDataModel();
	}

	protected final void selectAll() {
		selectionModel.selectAll();
		holder.invalidateDataModel();
	}

	protected final void toggleSelection() {
		if (selectionModel == null)
			throw new BadImplementationException("In Order to use the selection feature you need to attach the ItemRenderer to a DataModel");

		// Toggles whatever position the resolver reports at call time, then invalidates through
		// the holder so the list redraws with the new selection.
		selectionModel.toggleSelection(getPosition());
		holder.invalidateDataModel();
	}

	protected final boolean isSelected() {
		if (selectionModel == null)
			throw new BadImplementationException("In Order to use the selection feature you need to attach the ItemRenderer to a DataModel");

		// `NO_POSITION` (-1) means the renderer is not currently bound in the list, so this
		// answers false instead of querying the model with -1.
		if (getPosition() == RecyclerView.NO_POSITION)
			return false;

		return selectionModel.isSelected(getPosition());
	}

	public void setSelectionModel(SelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}

	protected final Application getApplication() {
		return infraApi.getApplication();
	}

	public final void render() {
		render(item);
	}

	final void applyInitialAnimation() {
		applyAnimation(rootView);
	}

	/**
	 * Order matters: `createView` also tags the view with this renderer, and `extractViews` must
	 * receive the finished view to look up its children.
	 */
	public final void _createView(ViewGroup parent, LayoutInflater inflater) {
		rootView = createView(parent, inflater);
		extractViews(rootView);
	}

	/**
	 * Passed as `attachToRoot` to `LayoutInflater.inflate`. When it is true, `inflate` returns the
	 * parent instead of the inflated layout, so `rootView` would be the parent.
	 */
	protected boolean addToParent() {
		return false;
	}

	/**
	 * Callback that notifies when the ItemRenderer is currently the first in focus
	 */
	protected void onFocusGained() {
	}

	/**
	 * Callback that notifies when the ItemRenderer is no longer the first in focus
	 */
	protected void onFocusLost() {
	}

	/**
	 * Animation callback.<br>
	 * Override this method to add an animation to Item Renderer when adding / removing from Recycler View
	 */
	protected void applyAnimation(View rootView) {
	}

	public Handler getUI_Handler() {
		return InfraApi.getInstance().getUiHandler();
	}

	public ItemToRender getItem() {
		return item;
	}

	public void setItem(ItemToRender item) {
		this.item = item;
	}

	/**
	 * Useful for getting the position of the item in the list it depends on.
	 * The method is called after the item is enlisted in the recycler view
	 *
	 * @return the item position, with respect to the recycler view, or -1 if the item is not in the recycler view
	 */
	public int getPosition() {
		// Delegates to the resolver injected through `setPositionResolver`; calling this before
		// injection throws a `NullPointerException`.
		return positionResolver.getItemPosition();
	}

	public final View getRootView() {
		return rootView;
	}

	protected void setRootView(View rootView) {
		this.rootView = rootView;
	}

	protected final Context getContext() {
		return rootView.getContext();
	}

	/**
	 * Only an `Activity` context can start an activity without extra flags, so any other context
	 * is rejected with a `BadImplementationException`.
	 */
	protected final void startActivity(Intent intent) {
		Context context = getContext();
		if (!(context instanceof Activity))
			throw new BadImplementationException("Cannot start activity from renderer that is not within Activity context!!!");

		context.startActivity(intent);
	}

	protected View createView(ViewGroup parent, LayoutInflater inflater) {
		if (layoutId == -1)
			throw new BadImplementationException("need to specify a layoutId or override this method!!");

		// Inflates into the given parent for layout params, attaching only if `addToParent` says
		// so.
		View rootView = inflater.inflate(layoutId, parent, addToParent());
		// The tag lets code that holds only the view recover its renderer through `getTag`.
		rootView.setTag(this);
		return rootView;
	}

	/**
	 * Convenience method that calls {@link InfraApi#dpToPx(float)}
	 *
	 * @param dp the desired DP dimension
	 * @return the PX dimension that matches the DP param
	 */
	protected final int dpToPx(float dp) {
		return infraApi.dpToPx(dp);
	}

	protected final void showKeyboard() {
		((BaseActivity) getContext()).showKeyboard();
	}

	protected final void showKeyboard(View focusView) {
		((BaseActivity) getContext()).showKeyboard(focusView);
	}

	protected final void hideKeyboard() {
		((BaseActivity) getContext()).hideKeyboard(rootView);
	}

	protected final void postOnUI(Runnable action) {
		((BaseActivity) getContext()).postOnUI(action);
	}

	protected final void postOnUI(long delay, Runnable action) {
		((BaseActivity) getContext()).postOnUI(delay, action);
	}

	/**
	 * Unlike `toggleSelection` and `isSelected`, this does not check `selectionModel`, so it must
	 * be set before the call.
	 */
	protected boolean isSelectionMode() {
		return selectionModel.isSelectionMode();
	}

	protected final <Type extends BaseManager> Type getManager(Class<Type> managerClass) {
		return infraApi.getManager(managerClass);
	}

	protected final String getString(final int resId, final Object... params) {
		return infraApi.getString(resId, params);
	}

	protected final Spanned getStringAsHtml(final int resId, final Object... params) {
		return infraApi.getStringAsHtml(resId, params);
	}

	protected final Drawable getDrawable(final int resId) {
		return infraApi.getDrawable(resId);
	}

	/**
	 * Resolves through the application's resources rather than the activity's context.
	 */
	public final int getColor(int resId) {
		return getResources().getColor(resId);
	}

	public final Resources getResources() {
		return getApplication().getResources();
	}

	protected final <T> void dispatchEvent(String event, Class<T> listenerType, Processor<T> processor) {
		// The activity is reached through the root view's context, so dispatch is refused until a
		// root view exists.
		if (rootView == null)
			throw new BadImplementationException("Cannot dispatch event before creating root view!!");

		((BaseActivity) rootView.getContext()).dispatchEvent(event, listenerType, processor);
	}

	protected final boolean isDebug() {
		return infraApi.isDebug();
	}

	protected int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	protected int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	protected final void setAnimationToView(View viewToAnimate, int animationResId, int duration, Animation.AnimationListener listener) {
		// Loads the animation from a resource and overrides its duration in milliseconds. It
		// attaches the listener and starts the animation at once on the given view.
		Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), animationResId);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);

		viewToAnimate.startAnimation(animation);
	}

	public final void logVerbose(String text) {
		Log.v(tag, text);
	}

	public final void logDebug(String text) {
		Log.d(tag, text);
	}

	public final void logInfo(String text) {
		Log.i(tag, text);
	}

	public final void logWarning(String text) {
		Log.w(tag, text);
	}

	public final void logError(String text) {
		Log.e(tag, text);
	}

	public final void logError(String text, Throwable e) {
		Log.e(tag, text, e);
	}

	public final void logWarning(String text, Throwable e) {
		Log.w(tag, text, e);
	}

	/**
	 * Formats with `String.format` before logging: `logVerbose("count %d", 3)` logs "count 3". A
	 * mismatched pattern throws an `IllegalFormatException`.
	 */
	public final void logVerbose(String text, Object... params) {
		logVerbose(String.format(text, params));
	}

	public final void logDebug(String text, Object... params) {
		logDebug(String.format(text, params));
	}

	public final void logInfo(String text, Object... params) {
		logInfo(String.format(text, params));
	}

	public final void logWarning(String text, Object... params) {
		logWarning(String.format(text, params));
	}

	public final void logError(String text, Object... params) {
		logError(String.format(text, params));
	}

	public final void logError(Throwable e) {
		Log.e(tag, e);
	}

	protected final void toast(int len, String msg) {
		((BaseActivity) getContext()).toast(len, msg);
	}

	protected final void toastDebug(String msg) {
		((BaseActivity) getContext()).toastDebug(msg);
	}

	protected final void toastShort(@StringRes int res, Object... params) {
		((BaseActivity) getContext()).toastShort(res, params);
	}

	protected final void toastLong(@StringRes int res, Object... params) {
		((BaseActivity) getContext()).toastLong(res, params);

	}

	/**
	 * Resolves the string resource with its params through `getString`, then hands the text and
	 * length to the activity's `toast`.
	 */
	protected final void toast(int len, int msg, Object... params) {
		((BaseActivity) getContext()).toast(len, getString(msg, params));
	}

	/**
	 * State whether the user called an action and we are still waiting for the response,
	 * using this feature prevents the user from calling the action multiple times while
	 * still waiting for the response, which could be harmful in cases like in gesture listening etc.
	 *
	 * @return true if action wasn't called or is already done, false if the action is currently executing
	 */
	protected final boolean canExecute() {
		// Delegates to `busyState`, whose rules decide when another execution is allowed.
		return busyState.canExecute();
	}

	/**
	 * Package-private injection point; `getPosition`, and with it every selection helper, depends
	 * on it having been called.
	 */
	void setPositionResolver(GenericRecyclerAdapter.PositionResolver positionResolver) {
		this.positionResolver = positionResolver;
	}
}
