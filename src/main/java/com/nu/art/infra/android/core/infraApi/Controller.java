/*
 * Base class for a part of a screen. It inflates its own layout into a parent view and keeps a
 * link to its hosting BaseActivity. Most UI services (keyboard, toasts, resources, analytics,
 * event dispatch) are forwarded to that activity. Lifecycle events arrive through
 * dispatchLifeCycleEvent, which advances a small state machine, calls the matching hook, then
 * passes the same event on to sub-controllers and to registered LifeCycleListener objects.
 * setActivity must run before any helper that delegates to the activity, and createView must run
 * before anything that reads the root view.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.interfaces.OnBackPressedListener;
import com.nu.art.infra.android.core.keyboard.OnKeyboardVisibilityListener;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.utils.BusyState;
import com.nu.art.infra.android.interfaces.CoreIntervals;
import com.nu.art.infra.android.interfaces.LifeCycleListener;
import com.nu.art.infra.android.interfaces.Processor;

public abstract
class Controller
	extends AndroidLogger
	implements LifeCycleListener, CoreIntervals, OnBackPressedListener
{

	/**
	 * Static, so one BusyState is shared by every controller instance, and canExecute reads it.
	 */
	private static BusyState busyState = new BusyState();

	public BaseActivity activity;

	private LifeCycleState state;

	/**
	 * Children that receive each lifecycle event and back press after this controller; the array
	 * only grows, through addSubController.
	 */
	private Controller[] subControllers = new Controller[0];

	private String controllerTag = getClass().getSimpleName();

	private LifeCycleListener[] lifeCycleListeners = new LifeCycleListener[0];

	/**
	 * Layout inflated by createView; the optional viewName beside it is reported through sendView
	 * on each resume.
	 */
	private final int layoutId;

	private View rootView;

	protected Object param;

	private final String viewName;

	/**
	 * Id of the parent view handed to createView, recorded before inflation.
	 */
	private int parentId;

	protected Controller(@LayoutRes int layoutId, String viewName)
	{
		this.layoutId = layoutId;
		this.viewName = viewName;

	}
	protected int getParentId() {
		return parentId;
	}

	protected Controller(@LayoutRes int layoutId)
	{
		this(layoutId, null);
	}

	public ViewPropertyAnimator animate()
	{
		return getRootView().animate();
	}

	public void clearAnimation()
	{
		getRootView().clearAnimation();
	}

	final void setActivity(BaseActivity activity)
	{
		this.activity = activity;
	}

	final String getControllerTag()
	{
		return controllerTag;
	}

	protected final <ParamType> ParamType getParam()
	{
		return (ParamType) param;
	}

	protected final <ParamType> void resetParam(ParamType param)
	{
		this.param = param;
	}

	/**
	 * Needs a non-null parent, whose id is read first; extractViews runs only after the view is
	 * attached, so subclasses look up views that already sit in the hierarchy.
	 */
	void createView(LayoutInflater inflater, ViewGroup parent)
	{
		this.parentId = parent.getId();
		// Inflating with attachToRoot false still takes layout params from parent, and the view
		// is then added explicitly so rootView is the inflated view itself.
		rootView = inflater.inflate(layoutId, parent, false);

		parent.addView(rootView);
		extractViews(rootView);
	}

	final void setState(LifeCycleState state)
	{
		if (InfraApi.DebugControllerLifeCycle)
			logDebug("State Changed: " + this.state + " ==> " + state);

		this.state = state;
	}

	protected final void setKeepInStack(boolean keepInStack)
	{
		activity.setKeepInStack(this, keepInStack);
	}

	protected final LifeCycleState getState()
	{
		return state;
	}

	protected abstract void extractViews(View rootView);

	/**
	 * Accepts only null to OnCreate, OnCreate or OnPause to OnResume, OnResume to OnPause and
	 * OnPause to OnDestroy; any other event returns early without touching children or listeners.
	 * For example, OnPause on a controller still in OnCreate is ignored, so its sub-controllers
	 * stay in OnCreate too.
	 */
	final void dispatchLifeCycleEvent(LifeCycleState event)
	{
		// Read once at entry, so the loop below walks the array that was current before the hook
		// ran.
		Controller[] controllers = subControllers;
		switch (event)
		{
			case OnCreate:
				if (state != null)
					return;

				onCreate();
				break;
			case OnResume:
				if (state != LifeCycleState.OnPause && state != LifeCycleState.OnCreate)
					return;
				onResume();
				// Registration with the activity comes after onResume and is undone before
				// onPause, so the controller is registered only while resumed.
				activity.addListener(this);
				break;
			case OnPause:
				if (state != LifeCycleState.OnResume)
					return;
				activity.removeListener(this);
				onPause();
				break;
			case OnDestroy:
				if (state != LifeCycleState.OnPause)
					return;
				onDestroy();
		}

		// The state changes after the controller's own hook and before the children run, so a hook
		// that calls getState still sees the previous state.
		setState(event);

		for (Controller controller : controllers)
		{
			controller.dispatchLifeCycleEvent(event);
		}
		// Listeners hear the event only after every sub-controller has handled it.
		dispatchListenerLifeCycle(event);
	}

	@Override
	public void onCreate()
	{

	}

	@Override
	public void onResume()
	{
		// Subclasses that override onResume must call super to keep this view report.
		if (viewName != null)
			sendView(viewName);
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onDestroy()
	{
	}

	/**
	 * These analytics helpers forward to the activity and, like the other delegates, need
	 * setActivity to have been called.
	 */
	public final void sendView(String viewName)
	{
		activity.sendView(viewName);
	}
	public final void sendException(String description, Throwable e, boolean isFatal) {
		activity.sendException(description, e, isFatal);
	}

	public final void sendEvent(String category, String action, String label, long value)
	{
		activity.sendEvent(category, action, label, value);
	}

	private void dispatchListenerLifeCycle(LifeCycleState event)
	{
		for (LifeCycleListener lifeCycleListener : lifeCycleListeners)
		{
			switch (event)
			{
				case OnCreate:
					lifeCycleListener.onCreate();
					break;
				case OnResume:
					lifeCycleListener.onResume();
					break;
				case OnPause:
					lifeCycleListener.onPause();
					break;
				case OnDestroy:
					lifeCycleListener.onDestroy();
					break;
			}
		}

	}

	protected final void addLifeCycleListener(LifeCycleListener lifeCycleListener)
	{
		lifeCycleListeners = Tools.append(lifeCycleListeners, lifeCycleListener);
	}

	protected final void removeLifeCycleListener(LifeCycleListener lifeCycleListener)
	{
		lifeCycleListeners = Tools.removeElement(lifeCycleListeners, lifeCycleListener);
	}

	protected final void addSubController(Controller controller)
	{
		subControllers = Tools.append(subControllers, controller);
	}

	protected final void hideKeyboard()
	{
		activity.hideKeyboard(rootView);
	}

	protected final void showKeyboard()
	{
		activity.showKeyboard();
	}

	protected final void showKeyboard(View focus)
	{
		activity.showKeyboard(focus);
	}

	/**
	 * Searches from rootView, so createView must have run; the unchecked cast leaves the view type
	 * to the caller.
	 */
	protected final <ViewType extends View> ViewType findViewById(@IdRes int resId)
	{
		return (ViewType) rootView.findViewById(resId);
	}

	public final <Type extends BaseManager> Type getManager(Class<Type> type)
	{
		return activity.getManager(type);
	}

	protected final Handler getUiHandler()
	{
		return activity.getUiHandler();
	}

	protected final Application getApplication()
	{
		return activity.getApplication();
	}

	public final void startActivity(Intent intent)
	{
		activity.startActivity(intent);
	}

	public final String getString(@StringRes int resId, Object... args)
	{
		return activity.getString(resId, args);
	}

	protected final int getColor(@ColorRes int resId)
	{
		return getResources().getColor(resId);
	}

	protected final void finishActivity()
	{
		activity.finish();
	}

	public final View getRootView()
	{
		return rootView;
	}

	protected final void postOnUI(Runnable action)
	{
		activity.postOnUI(action);
	}

	public final void postOnUI(long delay, Runnable action)
	{
		activity.postOnUI(delay, action);
	}

	protected final void removeAction(Runnable action)
	{
		getUiHandler().removeCallbacks(action);
	}

	protected final void addKeyboardListener(OnKeyboardVisibilityListener listener)
	{
		activity.addKeyboardListener(listener);
	}

	protected final void removeKeyboardListener(OnKeyboardVisibilityListener listener)
	{
		activity.removeKeyboardListener(listener);
	}

	protected final <T extends Controller> void addContentController(BaseActivity.ControllerLayer<T> controllerLayer)
	{
		activity.addContentController(controllerLayer);
	}

	protected final Spanned getStringAsHtml(@StringRes int resId, Object... args)
	{
		return activity.getStringAsHtml(resId, args);
	}

	protected final Drawable getDrawable(@DrawableRes int resId)
	{
		return activity.getDrawableResId(resId);
	}

	protected final Resources getResources()
	{
		return getApplication().getResources();
	}

	protected final int dpToPx(float dp)
	{
		return Tools.dpToPx(getApplication().getResources(), dp);
	}

	public final <ListenerType> void dispatchEvent(Class<ListenerType> listenerClass, Processor<ListenerType> processor)
	{
		dispatchEvent("dispatching: " + listenerClass.getSimpleName(), listenerClass, processor);
	}

	protected final <ListenerType> void dispatchEvent(String taskName, Class<ListenerType> listenerClass, Processor<ListenerType> processor)
	{
		activity.dispatchEvent(taskName, listenerClass, processor);
	}

	/**
	 * Takes this controller's root view id as the target parent and looks it up across the whole
	 * activity, falling back to the root view itself when nothing is found. The nested controller
	 * is then added as a sub-controller, so it follows this controller's lifecycle events and back
	 * presses.
	 */
	protected final Controller addNestedController(BaseActivity.ControllerLayer controllerLayer)
	{
		controllerLayer.nestedParentId = getRootView().getId();

		View parent = activity.findViewById(controllerLayer.nestedParentId);
		if (parent == null)
			parent = getRootView();

		activity.addContentLayer(parent, controllerLayer, null);
		addSubController(controllerLayer.getController());
		return controllerLayer.getController();
	}

	protected final void toast(int type, String text)
	{
		activity.toast(type, text);
	}

	protected final void toastDebug(String text)
	{
		activity.toastDebug(text);
	}

	protected final void toastShort(@StringRes int textId, Object... args)
	{
		activity.toastShort(textId, args);
	}

	public final void toastLong(@StringRes int textId, Object... args)
	{
		activity.toastLong(textId, args);
	}

	protected final void toast(int type, @StringRes int textId, Object... args)
	{
		activity.toast(type, getString(textId, args));
	}

	protected final boolean isDebug()
	{
		return activity.isDebug();
	}

	protected float getScreenHeight()
	{
		return getResources().getDisplayMetrics().heightPixels;
	}

	protected float getScreenWidth()
	{
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Returns true at the first child that consumes the press; with no sub-controllers it returns
	 * false, leaving the press to the caller.
	 */
	@Override
	public boolean onBackPressed()
	{
		Controller[] controllers = subControllers;
		for (Controller controller : controllers)
		{
			if (controller.onBackPressed())
				return true;
		}
		return false;
	}

	/**
	 * Package-level twin of resetParam that hands in the initial value later read through
	 * getParam.
	 */
	final void setInitParams(Object param)
	{
		this.param = param;
	}

	/**
	 * Asks the shared static BusyState, so every controller gets the same answer at the same
	 * moment.
	 */
	protected final boolean canExecute()
	{
		return busyState.canExecute();
	}

	protected final void showLoadingIndication() {
		activity.showLoadingIndication();
	}

	protected final void hideLoadingIndication() {
		activity.hideLoadingIndication();
	}
}
