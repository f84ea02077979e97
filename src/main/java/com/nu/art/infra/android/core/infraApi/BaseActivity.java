/*
 * Hosts a stack of Controller layers inside a FragmentActivity and routes activity events to them
 * and to registered listeners. addContentController, or openActivityWithController from intent
 * extras, appends a layer to controllersStack and controllerMaps, builds its view, replays
 * lifecycle states up to the activity's own, and after the first layout runs the layer's
 * transitions before detaching the covered layer's view. A back press that no listener or top
 * controller consumes pops the top layer: the layer below is reattached and resumed, and the
 * disposed controller gets its end-of-life states once its out-transitions finish. The
 * animatingTransition flag makes pops do nothing while a transition runs. infraApi is assigned in
 * onCreate, so most helpers here need onCreate to have run first.
 */
package com.nu.art.infra.android.core.infraApi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.mideno.android.infra.R;
import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.core.implementors.AnimationListenerImpl;
import com.nu.art.infra.android.core.interfaces.OnBackPressedListener;
import com.nu.art.infra.android.core.interfaces.OnSystemPermissionsResultListener;
import com.nu.art.infra.android.core.interfaces.UpdateUIListener;
import com.nu.art.infra.android.core.interfaces._SystemServices;
import com.nu.art.infra.android.core.keyboard.KeyboardChangeListener;
import com.nu.art.infra.android.core.keyboard.OnKeyboardVisibilityListener;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.logger.Logger;
import com.nu.art.infra.android.interfaces.IAnalytics;
import com.nu.art.infra.android.interfaces.LifeCycleListener;
import com.nu.art.infra.android.interfaces.Processor;
import com.nu.art.infra.android.ui.animations.AnimationV1_SlideFromBottom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BaseActivity
		extends FragmentActivity
		implements Logger {

	/**
	 * Intent extra read by openActivityWithController; true makes the new layer keep the layer
	 * beneath it visible and unpaused (keepBackground).
	 */
	public static final String CONTROLLER_FLOATING = "controller-floating";
	/**
	 * Intent extra with the fully qualified Controller class name; if it is absent,
	 * openActivityWithController returns without adding anything.
	 */
	public static final String CONTROLLER_TYPE = "controller_type";

	/**
	 * PARAM_TYPE names the class that the JSON string in PARAM is parsed into with Gson.
	 */
	public static final String PARAM_TYPE = "param_type";
	public static final String PARAM = "param";


	private static BaseTransition NoTransition = new BaseTransition() {

		@Override
		public void animateIn(ControllerLayer from, ControllerLayer to, Animation.AnimationListener listener) {
			listener.onAnimationEnd(null);
		}

		@Override
		public void animateOut(ControllerLayer from, ControllerLayer to, Animation.AnimationListener listener) {
			listener.onAnimationEnd(null);
		}
	};

	/**
	 * Handed to every transition of a layer except the last, so only the last transition's end
	 * runs the cleanup listener.
	 */
	private final Animation.AnimationListener DummyListener = new AnimationListenerImpl() {};

	private InfraApi infraApi;

	private KeyboardChangeListener keyboardChangeListener;
	/**
	 * Updated only on ACTION_UP in dispatchTouchEvent and hold the last lifted touch position.
	 */
	public float lastTouchedX, lastTouchedY;

	/**
	 * Each listener array is reassigned whenever a listener is added or removed, rather than
	 * resized in place.
	 */
	private OnBackPressedListener[] backPressListeners = new OnBackPressedListener[0];

	private PreferenceManager.OnActivityResultListener[] activityResultListeners = new PreferenceManager.OnActivityResultListener[0];

	private OnSystemPermissionsResultListener[] permissionsResultListeners = new OnSystemPermissionsResultListener[0];

	private LifeCycleListener[] lifecycleListeners = new LifeCycleListener[0];

	/**
	 * Null until onCreate dispatches OnCreate; invokeStartLifeCycle calls getState().ordinal(), so
	 * adding controllers before onCreate throws a NullPointerException.
	 */
	private LifeCycleState state;

	/**
	 * The log tag is the runtime subclass's simple name, not BaseActivity.
	 */
	private AndroidLogger logger = new AndroidLogger(getClass().getSimpleName());

	/**
	 * Arbitrary objects, attached fragments among them, that dispatchEventImpl matches by type; a
	 * HashSet, so the same object registered twice is notified once.
	 */
	private Set<Object> listeners = new HashSet<>();

	/**
	 * Set while any layer transition is running and cleared by that layer's end listener.
	 */
	private boolean animatingTransition = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// OnCreate is dispatched before infraApi is assigned, so code that reacts to OnCreate must
		// not call the infraApi-backed helpers.
		dispatchLifecycleEvent(LifeCycleState.OnCreate);
		infraApi = InfraApi.getInstance();
		keyboardChangeListener = new KeyboardChangeListener(this);
	}

	/**
	 * Example: extras CONTROLLER_TYPE "a.b.HomeController", PARAM_TYPE "a.b.Data", PARAM "{...}"
	 * and CONTROLLER_FLOATING true give a layer in R.id.ControllerContent with a Data parameter,
	 * keepBackground set and a slide-from-bottom transition.
	 */
	protected void openActivityWithController(Intent intent) {
		String controllerTypeName = intent.getStringExtra(CONTROLLER_TYPE);
		if (controllerTypeName == null)
			return;

		Class<? extends Controller> controllerType;
		try {
			// The class is loaded without running its static initialisers; asSubclass throws
			// ClassCastException when it does not extend Controller, and both failures become
			// BadImplementationException.
			controllerType = Class.forName(controllerTypeName, false, getClassLoader()).asSubclass(Controller.class);
		} catch (ClassNotFoundException e) {
			throw new BadImplementationException("Don't be stupid... class not found ????", e);
		} catch (ClassCastException e) {
			throw new BadImplementationException("Controller type '" + controllerTypeName + "' MUST extend Controller", e);
		}

		Object param = null;
		String paramTypeName = intent.getStringExtra(PARAM_TYPE);
		if (paramTypeName != null) {
			Class paramType;
			try {
				paramType = Class.forName(paramTypeName, false, getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new BadImplementationException("Don't be stupid... class not found ????", e);
			}

			String paramJson = intent.getStringExtra(PARAM);
			// When PARAM is missing, Gson returns null for a null JSON string, so the controller
			// gets a null parameter.
			param = getGson().fromJson(paramJson, paramType);
		}

		boolean floating = intent.getBooleanExtra(CONTROLLER_FLOATING, false);

		// addContentController ignores the request once the activity has reached OnDestroy.
		addContentController(
				new ControllerLayer(R.id.ControllerContent, controllerType)
						.setParam(param)
						.setKeepBackground(floating)
						.addTransition(new AnimationV1_SlideFromBottom()));


	}

	@Override
	protected void onResume() {
		super.onResume();
		dispatchLifecycleEvent(LifeCycleState.OnResume);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dispatchLifecycleEvent(LifeCycleState.OnPause);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dispatchLifecycleEvent(LifeCycleState.OnDestroy);
	}

	/**
	 * Records the new state, then forwards it to the top controller and then to each lifecycle
	 * listener; Controllers among the listeners go through their own dispatch, and other listeners
	 * are handled by the state's process method.
	 */
	private synchronized void dispatchLifecycleEvent(LifeCycleState state) {
		if (InfraApi.DebugActivityLifeCycle)
			logDebug("State Changed: " + this.state + " ==> " + state);
		this.state = state;

		// Only the top layer's controller receives activity states; lower layers were already
		// paused when they were covered.
		int numController = controllersStack.length;
		if (numController != 0)
			controllersStack[numController - 1].controller.dispatchLifeCycleEvent(state);

		for (LifeCycleListener listener : lifecycleListeners) {
			if (listener instanceof Controller)
				((Controller) listener).dispatchLifeCycleEvent(state);
			else
				state.process(listener);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the finger-up position is recorded, and the event is still passed on unchanged.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			lastTouchedX = event.getX();
			lastTouchedY = event.getY();
		}

		return super.dispatchTouchEvent(event);
	}

	protected final boolean isDebug() {
		return infraApi.isDebug();
	}

	protected final void hideKeyboard(View inputView) {
		// Typed service lookup through infraApi, so no cast is needed.
		InputMethodManager keyboardService = getSystemService(_SystemServices.InputMethodService);

		keyboardService.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
	}


	protected final void showKeyboard() {
		showKeyboard(getCurrentFocus());

	}

	protected void showKeyboard(final View focusedView) {
		InputMethodManager keyboardService = getSystemService(_SystemServices.InputMethodService);

		keyboardService.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
		keyboardService.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The default only logs a reminder; subclasses override this and hideLoadingIndication to show
	 * real UI.
	 */
	protected void showLoadingIndication() {
		logDebug("Must implement showLoadingIndication() in your activity");
	}

	public void hideLoadingIndication() {
		logDebug("Must implement hideLoadingIndication() in your activity");
	}

	protected final Spanned getStringAsHtml(@StringRes int resId, Object... params) {
		return infraApi.getStringAsHtml(resId, params);
	}

	protected final Drawable getDrawableResId(@DrawableRes int resId) {
		return infraApi.getDrawable(resId);
	}

	/**
	 * Maps each stacked controller instance to its layer and is kept in step with controllersStack
	 * by appendToStack and removeFromStack.
	 */
	private HashMap<Controller, ControllerLayer> controllerMaps = new HashMap<>();

	protected final void setKeepInStack(Controller controller, boolean keep) {
		// Works only for a controller that is currently in the stack; for any other controller get
		// returns null and this call throws a NullPointerException.
		controllerMaps.get(controller).setKeepInStack(keep);
	}

	/**
	 * The three analytics helpers pass their arguments to IAnalytics managers through
	 * infraApi.dispatchManagerEvent, each under its own dispatch label.
	 */
	public final void sendView(final String viewName) {
		infraApi.dispatchManagerEvent("Send Analytics View", IAnalytics.class, new Processor<IAnalytics>() {
			@Override
			public void process(IAnalytics m) {
				m.sendView(viewName);
			}
		});
	}

	public final void sendException(final String callingClass, final Throwable e, final boolean fatal) {
		infraApi.dispatchManagerEvent("Send Analytics Exception", IAnalytics.class, new Processor<IAnalytics>() {
			@Override
			public void process(IAnalytics m) {
				m.sendException(callingClass, e, fatal);
			}
		});
	}

	public final void sendEvent(final String eventCategory, final String eventAction, final String eventLabel, final long eventValue) {
		infraApi.dispatchManagerEvent("Send Analytics Event", IAnalytics.class, new Processor<IAnalytics>() {
			@Override
			public void process(IAnalytics m) {
				m.sendEvent(eventCategory, eventAction, eventLabel, eventValue);
			}
		});
	}

	/**
	 * Returns simple class names from bottom to top, for example [HomeController,
	 * DetailsController].
	 */
	final String[] getControllerStack() {
		ArrayList<String> controllers = new ArrayList<>();
		for (ControllerLayer layer : controllersStack) {
			controllers.add(layer.controllerType.getSimpleName());
		}
		return Tools.toArray(controllers, String.class);
	}

	/**
	 * Removes the top layer and brings back the one below it; with a single layer the activity
	 * finishes instead.
	 */
	final void popControllerLayer() {
		if (animatingTransition)
			return;

		final ControllerLayer layerToDispose = controllersStack[controllersStack.length - 1];
		// Example: for a stack [A, B, C], C is disposed and B is brought to the front.
		final ControllerLayer _bringToFrontLayer = controllersStack.length > 1 ? controllersStack[controllersStack.length - 2] : null;
		if (_bringToFrontLayer == null) {
			finish();
			return;
		}

		final View bringToFrontView = _bringToFrontLayer.getController().getRootView();

		final View parentView;
		// A positive parentId means the layer was built from a resource id and its parent is
		// looked up inside the nestedParentId container; the ViewGroup constructor stores -1 and
		// keeps the view itself.
		if (_bringToFrontLayer.parentId > 0) {
			int parentId = _bringToFrontLayer.parentId;
			View containerView = findViewById(_bringToFrontLayer.nestedParentId);
			parentView = containerView.findViewById(parentId);

			if (parentView == null) {
				throw new BadImplementationException("parentId '" + parentId + "' MUST be a child of the nestedParentId: " + _bringToFrontLayer.nestedParentId);
			}

			if (!(parentView instanceof ViewGroup)) {
				throw new BadImplementationException("parentId '" + parentId + "' MUST point to a view inheriting from ViewGroup");
			}

		} else
			parentView = _bringToFrontLayer.parentView;

		// The lower view is still attached when the layer above kept its background; it must then
		// sit in the same parent.
		if (bringToFrontView.getParent() != null) {
			if (bringToFrontView.getParent() != parentView)
				throw new BadImplementationException("Something is wrong with nested controllers");

			// A keepBackground layer is animated out directly with no layer to bring back, because
			// the one below never left the screen.
			if (layerToDispose.keepBackground) {
				removeFromStack(layerToDispose);
				popController(layerToDispose, null);
				return;
			}

			// Otherwise the top layer is only dropped from the stack and the pop repeats, with the
			// next layer now treated as the one to dispose.
			removeFromStack(layerToDispose);
			popControllerLayer();
			return;
		}

		// The stack entry is removed before the view is reattached, so the next back press sees
		// the lower layer as the top.
		removeFromStack(layerToDispose);

		((ViewGroup) parentView).addView(bringToFrontView, 0);
		_bringToFrontLayer.getController().dispatchLifeCycleEvent(LifeCycleState.OnResume);

		// Out-transitions start only after the returning view is laid out. The listener removes
		// itself so it runs once, using the older removal method below Jelly Bean.
		bringToFrontView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				ViewTreeObserver obs = bringToFrontView.getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					obs.removeOnGlobalLayoutListener(this);
				else
					obs.removeGlobalOnLayoutListener(this);

				popController(layerToDispose, _bringToFrontLayer);
			}
		});


	}

	/**
	 * Starts every out-transition of the layer; bringToFrontLayer is null when the layer kept its
	 * background.
	 */
	private void popController(final ControllerLayer<?> layerToDispose, ControllerLayer bringToFrontLayer) {
		final Controller controllerToDispose = layerToDispose.getController();
		// Runs once: it clears the animation flag, sends OnPause through OnDestroy to the disposed
		// controller, and detaches its root view if it still has a parent.
		final Animation.AnimationListener dispatchEndLifeCycle = new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				animatingTransition = false;
				invokeEndLifeCycle(controllerToDispose);

				View viewToRemove = layerToDispose.getController().getRootView();
				ViewGroup parent = (ViewGroup) viewToRemove.getParent();
				if (parent != null) {
					parent.removeView(viewToRemove);
				}
			}
		};

		// All transitions are started in this loop, but cleanup is tied to the end of the last one
		// in the list, not to the longest one.
		for (int i = 0; i < layerToDispose.transitions.size(); i++) {
			animatingTransition = true;
			Animation.AnimationListener listener = (i == layerToDispose.transitions.size() - 1) ? dispatchEndLifeCycle : DummyListener;

			layerToDispose.transitions.get(i).animateOut(layerToDispose, bringToFrontLayer, listener);
		}
		// With no transitions, the cleanup runs at once and the flag is never set.
		if (layerToDispose.transitions.isEmpty())
			dispatchEndLifeCycle.onAnimationEnd(null);
	}

	/**
	 * Shows a controller inside the window content without adding it to the stack, so it pauses no
	 * layer, and back presses and activity states never reach it.
	 */
	protected final Controller addNestedController(ControllerLayer nestedLayer) {
		nestedLayer.nestedParentId = android.R.id.content;
		addContentLayer(findViewById(nestedLayer.nestedParentId), nestedLayer, null);
		return nestedLayer.getController();
	}

	/**
	 * Reads the current top before appending, so it can be paused and removed after the new layer
	 * appears; with keepBackground no layer is moved back and the old top stays visible.
	 */
	protected final void addContentController(ControllerLayer controllerLayer) {
		if (state == LifeCycleState.OnDestroy)
			return;

		ControllerLayer bringToFrontLayer = controllersStack.length > 0 ? controllersStack[controllersStack.length - 1] : null;
		View containerView = findViewById(controllerLayer.nestedParentId);
		appendToStack(controllerLayer);
		addContentLayer(containerView, controllerLayer, (!controllerLayer.keepBackground) ? bringToFrontLayer : null);
	}

	/**
	 * Finds the parent view, pauses the layer going back, builds the new controller's view,
	 * replays lifecycle states, and after the first layout runs the in-transitions.
	 */
	final void addContentLayer(View contentView, final ControllerLayer<?> _bringToFrontLayer, final ControllerLayer moveToBackLayer) {
		final Controller controller = _bringToFrontLayer.getController();
		controller.setActivity(this);

		final View parentView;
		// Same parent rules as in popControllerLayer, except that the lookup runs inside the
		// contentView passed in.
		if (_bringToFrontLayer.parentId > 0) {
			int parentId = _bringToFrontLayer.parentId;
			parentView = contentView.findViewById(parentId);

			if (parentView == null) {
				throw new BadImplementationException("parentId '" + parentId + "' MUST be a child of the nestedParentId: " + _bringToFrontLayer.nestedParentId);
			}

			if (!(parentView instanceof ViewGroup)) {
				throw new BadImplementationException("parentId '" + parentId + "' MUST point to a view inheriting from ViewGroup");
			}

		} else
			parentView = _bringToFrontLayer.parentView;

		if (moveToBackLayer != null)
			moveToBackLayer.getController().dispatchLifeCycleEvent(LifeCycleState.OnPause);

		controller.createView(getLayoutInflater(), (ViewGroup) parentView);
		// Brings the new controller up to the activity's current state before any transition
		// starts.
		invokeStartLifeCycle(controller);

		// Waits for layout so transitions animate a view that already has a size; the listener
		// removes itself after its first call.
		controller.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// gets an instance of ViewTreeObserver and tries to remove the listener
				ViewTreeObserver obs = controller.getRootView().getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					obs.removeOnGlobalLayoutListener(this);
				else
					obs.removeGlobalOnLayoutListener(this);

				// Runs after the last in-transition ends: it clears the flag and detaches the
				// covered layer's view so it no longer draws.
				Animation.AnimationListener dispatchEndLifeCycle = new AnimationListenerImpl() {
					@Override
					public void onAnimationEnd(Animation animation) {
						animatingTransition = false;
						if (moveToBackLayer == null)
							return;

						Controller controller = moveToBackLayer.getController();
						View viewToRemove = controller.getRootView();
						ViewGroup parent = (ViewGroup) viewToRemove.getParent();
						if (parent != null)
							parent.removeView(viewToRemove);

						// A layer with keepInStack false leaves the stack and is destroyed once
						// covered, so a back press skips over it.
						if (!moveToBackLayer.keepInStack) {
							removeFromStack(moveToBackLayer);
							controller.dispatchLifeCycleEvent(LifeCycleState.OnDestroy);
						}
					}
				};

				for (int i = 0; i < _bringToFrontLayer.transitions.size(); i++) {
					animatingTransition = true;
					Animation.AnimationListener listener = (i == _bringToFrontLayer.transitions.size() - 1) ? dispatchEndLifeCycle : DummyListener;
					_bringToFrontLayer.transitions.get(i).animateIn(moveToBackLayer, _bringToFrontLayer, listener);
				}
				if (_bringToFrontLayer.transitions.isEmpty())
					dispatchEndLifeCycle.onAnimationEnd(null);
			}
		});
	}

	/**
	 * Bottom layer first, top layer last; appendToStack and removeFromStack reassign the array on
	 * every change.
	 */
	private ControllerLayer[] controllersStack = new ControllerLayer[0];

	private void appendToStack(ControllerLayer controllerLayer) {
		controllersStack = Tools.append(controllersStack, controllerLayer);
		controllerMaps.put(controllerLayer.getController(), controllerLayer);
	}

	private void removeFromStack(ControllerLayer controllerLayer) {
		controllersStack = Tools.removeElement(controllersStack, controllerLayer);
		controllerMaps.remove(controllerLayer.getController());
	}

	/**
	 * Only the bookkeeping is cleared: the views on screen and their controllers' lifecycle states
	 * are left as they are.
	 */
	public void clearControllerStack() {
		controllersStack = new ControllerLayer[0];

		controllerMaps.clear();
	}

	/**
	 * Keeps only the top layer in both the array and the map; an empty stack is left alone.
	 */
	public void clearControllerStackButCurrent() {
		if (controllersStack.length == 0)
			return;

		ControllerLayer currentControllerLayer = controllersStack[controllersStack.length - 1];
		controllersStack = new ControllerLayer[]{currentControllerLayer};

		controllerMaps.clear();
		controllerMaps.put(currentControllerLayer.controller, currentControllerLayer);
	}

	/**
	 * Builds a controller under the given parent outside the stack; once the activity is destroyed
	 * it returns the new controller without a view or any lifecycle state.
	 */
	public final Controller initController(Class<? extends Controller> controllerType, ViewGroup parent) {
		Controller controller = Tools.newInstance(controllerType);
		if (state == LifeCycleState.OnDestroy)
			return controller;

		//LifeCycle the Controller

		controller.setActivity(this);
		controller.createView(getLayoutInflater(), parent);

		invokeStartLifeCycle(controller);
		return controller;
	}

	@Override
	public void onBackPressed() {
		// Back-press listeners are asked in registration order, and the first that returns true
		// consumes the press.
		for (OnBackPressedListener listener : backPressListeners) {
			if (listener.onBackPressed())
				return;
		}

		// With no controllers, the platform's default back handling runs.
		if (controllersStack.length == 0) {
			super.onBackPressed();
			return;
		}

		final Controller topStackController = controllersStack[controllersStack.length - 1].getController();
		// The top controller may consume the press before any layer is popped.
		boolean handled = topStackController.onBackPressed();

		if (handled) {
			return;
		}

		popControllerLayer();
	}

	/**
	 * Settings for one stacked controller, built with chained setters that return the same layer.
	 */
	public static class ControllerLayer<T extends Controller> {

		/**
		 * When true, the layer below stays attached and unpaused while this layer is shown.
		 */
		boolean keepBackground;
		private Controller controller;

		private Object param;
		/**
		 * Defaults to the window content; a layer with a positive parentId finds its parent inside
		 * this view.
		 */
		int nestedParentId = android.R.id.content;
		ArrayList<BaseTransition> transitions = new ArrayList<>();
		/**
		 * Either a resource id or -1 when the layer was built with a ViewGroup.
		 */
		final int parentId;
		final Class<? extends Controller> controllerType;
		/**
		 * When false, the layer is removed and destroyed as soon as another layer covers it.
		 */
		boolean keepInStack = true;
		boolean saveState = true;
		private View parentView;


		public int duration = 400;

		public ControllerLayer(int parentId, Class<? extends T> controllerType) {
			this.parentId = parentId;
			this.controllerType = controllerType;
		}

		public ControllerLayer(ViewGroup viewGroup, Class<? extends T> controllerType) {
			this.parentView = viewGroup;
			this.controllerType = controllerType;
			this.parentId = -1;
		}

		public ControllerLayer<T> setParam(Object param) {
			this.param = param;
			return this;
		}

		public ControllerLayer<T> setNestedParentId(int parentId) {
			this.nestedParentId = parentId;
			return this;
		}

		public ControllerLayer<T> addTransition(BaseTransition transition) {
			transitions.add(transition);
			return this;
		}

		public ControllerLayer<T> setKeepInStack(boolean keep) {
			this.keepInStack = keep;
			return this;
		}

		public ControllerLayer<T> setKeepBackground(boolean keepBackground) {
			this.keepBackground = keepBackground;
			return this;
		}

		public ControllerLayer<T> setSaveState(boolean saveState) {
			this.saveState = saveState;
			return this;
		}

		public ControllerLayer<T> setDuration(int duration) {
			this.duration = duration;
			return this;
		}

		/**
		 * Creates the controller on the first call and reuses it afterwards; setInitParams runs on
		 * every call, so a later setParam reaches the controller on the next call.
		 */
		public Controller getController() {
			if (controller == null)
				controller = Tools.newInstance(controllerType);
			controller.setInitParams(param);
			return controller;
		}

	}

	public final LifeCycleState getState() {
		return state;
	}

	private void invokeStartLifeCycle(Controller controller) {
		// Sends each state from the first enum constant up to the lower of the activity's state
		// and OnResume. A controller added while the activity is at OnResume or past it receives
		// everything through OnResume; one added earlier stops at the activity's own state.
		int max = Math.min(getState().ordinal(), LifeCycleState.OnResume.ordinal());
		for (int i = 0; i <= max; i++) {
			controller.dispatchLifeCycleEvent(LifeCycleState.values()[i]);
		}
	}

	private void invokeEndLifeCycle(Controller controller) {
		// Sends every enum state from OnPause through OnDestroy, inclusive and in order.
		for (int i = LifeCycleState.OnPause.ordinal(); i <= LifeCycleState.OnDestroy.ordinal(); i++) {
			controller.dispatchLifeCycleEvent(LifeCycleState.values()[i]);
		}
	}

	protected final int getColorRes(@ColorRes int resId) {
		return getResources().getColor(resId);
	}

	/**
	 * Each logging method forwards to the AndroidLogger tagged with the subclass name.
	 */
	@Override
	public final void logVerbose(String msg) {
		logger.logVerbose(msg);
	}

	@Override
	public final void logDebug(String msg) {
		logger.logDebug(msg);
	}

	@Override
	public final void logInfo(String msg) {
		logger.logInfo(msg);
	}

	@Override
	public final void logWarning(String msg) {
		logger.logWarning(msg);
	}

	@Override
	public final void logError(String msg) {
		logger.logError(msg);
	}

	@Override
	public final void logError(String msg, Throwable e) {
		logger.logError(msg, e);
	}

	@Override
	public final void logWarning(String msg, Throwable e) {
		logger.logWarning(msg, e);
	}

	@Override
	public final void logVerbose(String msg, Object... params) {
		logger.logVerbose(msg, params);
	}

	@Override
	public final void logDebug(String msg, Object... params) {
		logger.logDebug(msg, params);
	}

	@Override
	public final void logInfo(String msg, Object... params) {
		logger.logInfo(msg, params);
	}

	@Override
	public final void logWarning(String msg, Object... params) {
		logger.logWarning(msg, params);
	}

	@Override
	public final void logError(String msg, Object... params) {
		logger.logError(msg, params);
	}

	@Override
	public final void logError(Throwable e) {
		logger.logError(e);
	}

	/**
	 * Both postOnUI variants use infraApi's UI handler, and the delay is in milliseconds, as
	 * Handler.postDelayed expects.
	 */
	protected final Handler getUiHandler() {
		return infraApi.getUiHandler();
	}

	public final void postOnUI(Runnable runnable) {
		getUiHandler().post(runnable);
	}

	public final void postOnUI(long delay, Runnable runnable) {
		getUiHandler().postDelayed(runnable, delay);
	}

	protected final Gson getGson() {
		return infraApi.getGson();
	}

	protected final void toast(int duration, String message) {
		infraApi.toast(duration, message);
	}

	protected final void toastDebug(String message) {
		infraApi.toastDebug(message);
	}

	protected final void toastPreRelease(String message) {
		infraApi.toastPreRelease(message);
	}

	protected final void toastShort(@StringRes int msgId, Object... params) {
		infraApi.toastShort(msgId, params);
	}

	protected final void toastLong(@StringRes int msgId, Object... params) {
		infraApi.toastLong(msgId, params);
	}

	/**
	 * Formats the string resource with params before showing it.
	 */
	protected final void toast(int duration, @StringRes int resId, Object... params) {
		infraApi.toast(duration, getString(resId, params));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The first listener that returns true consumes the result and is unregistered, so result
		// listeners act once; later listeners are not asked.
		for (PreferenceManager.OnActivityResultListener component : activityResultListeners) {
			if (component.onActivityResult(requestCode, resultCode, data)) {
				removeResultListener(component);
				return;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// As with activity results, the first listener that returns true is unregistered and stops
		// the loop.
		for (OnSystemPermissionsResultListener component : permissionsResultListeners) {
			if (component.onPermissionsResult(requestCode, permissions, grantResults)) {
				removePermissionResultListener(component);
				return;
			}
		}
	}

	public final <Service> Service getSystemService(_SystemServices.ServiceType<Service> serviceType) {
		return infraApi.getSystemService(serviceType);
	}

	protected final <Manager extends BaseManager> Manager getManager(Class<Manager> query) {
		return infraApi.getManager(query);
	}

	@Deprecated
	protected final <ListenerType> void dispatchEventAsAction(final String eventName, final Class<ListenerType> listenerClassType, final Processor<ListenerType> ifMatchCallback) {
		infraApi.dispatchEventAsAction(eventName, listenerClassType, ifMatchCallback);
	}

	/**
	 * Logs the event name, then delivers it on the main thread.
	 */
	public final <ListenerType> void dispatchEvent(final String eventName, final Class<ListenerType> listenerClassType, final Processor<ListenerType> ifMatchCallback) {
		logDebug("DispatchEvent: " + eventName);
		dispatchEventImpl(eventName, listenerClassType, ifMatchCallback);
	}

	final <ListenerType> void dispatchEventImpl(final String message, final Class<ListenerType> listenerType, final Processor<ListenerType> ifMatchCallback) {
		// Off the main thread the call is re-posted through dispatchEvent, so the event name is
		// logged again when it runs.
		if (!infraApi.isMainThread()) {
			postOnUI(new Runnable() {
				@Override
				public void run() {
					dispatchEvent(message, listenerType, ifMatchCallback);
				}
			});
			return;
		}

		// The activity itself is notified first if it implements the listener type.
		if (listenerType.isAssignableFrom(getClass()))
			ifMatchCallback.process((ListenerType) this);

		// Iterates over a snapshot of the set, so listeners may add or remove themselves during
		// callbacks.
		for (Object listener : listeners.toArray()) {
			if (listenerType.isAssignableFrom(listener.getClass())) {
				// This is true when listenerType is UpdateUIListener or one of its supertypes, and
				// then a debug line is logged for each matching listener.
				if (listenerType.isAssignableFrom(UpdateUIListener.class)) {
					logDebug("onUpdateUI Called");
				}
				ifMatchCallback.process((ListenerType) listener);
			}
		}
	}

	/**
	 * Uses the KeyboardChangeListener created in onCreate, so these calls need onCreate to have
	 * run.
	 */
	protected final void addKeyboardListener(OnKeyboardVisibilityListener keyboardVisibilityListener) {
		keyboardChangeListener.addKeyboardListener(keyboardVisibilityListener);
	}

	protected final void removeKeyboardListener(OnKeyboardVisibilityListener keyboardVisibilityListener) {
		keyboardChangeListener.removeKeyboardListener(keyboardVisibilityListener);
	}

	/**
	 * Listeners added here receive every activity lifecycle state from dispatchLifecycleEvent.
	 */
	public final void addLifecycleListener(LifeCycleListener listener) {
		lifecycleListeners = Tools.append(lifecycleListeners, listener);
	}

	protected final void removeLifecycleListener(LifeCycleListener listener) {
		lifecycleListeners = Tools.removeElement(lifecycleListeners, listener);
	}

	public void addListener(Object listener) {
		listeners.add(listener);
	}

	public void removeListener(Object listener) {
		listeners.remove(listener);
	}

	public final void removeResultListener(PreferenceManager.OnActivityResultListener component) {
		activityResultListeners = Tools.removeElement(activityResultListeners, component);
	}

	public final void addResultListener(PreferenceManager.OnActivityResultListener component) {
		activityResultListeners = Tools.append(activityResultListeners, component);
	}

	public final void removePermissionResultListener(OnSystemPermissionsResultListener component) {
		permissionsResultListeners = Tools.removeElement(permissionsResultListeners, component);
	}

	public final void addPermissionResultListener(OnSystemPermissionsResultListener component) {
		permissionsResultListeners = Tools.append(permissionsResultListeners, component);
	}

	public final void removeBackPressedListener(OnBackPressedListener component) {
		backPressListeners = Tools.removeElement(backPressListeners, component);
	}

	public final void addBackPressedListener(OnBackPressedListener component) {
		backPressListeners = Tools.append(backPressListeners, component);
	}

	/**
	 * Fragments receive dispatched events only while they are attached.
	 */
	void onFragmentDetached(BaseFragment fragment) {
		listeners.remove(fragment);
	}

	void onFragmentAttached(BaseFragment fragment) {
		listeners.add(fragment);
	}
}
