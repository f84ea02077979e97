/*
 * Exercises the app's UI framework inside Robolectric against a stub server that each test starts
 * and stops. It checks the controller stack an activity keeps as a dialog is pushed and popped,
 * and the in and out transitions run on a lone dialog layer. It also checks the generic recycler
 * adapter binding two renderer types and reporting clicks, and the duration and UTC-to-local date
 * helpers. The main looper is run by hand after each step, since posted work, layout and
 * animations only take effect once it runs.
 */
package com.nu.art.infra.android.core.infraApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.implementors.AnimationListenerImpl;
import com.nu.art.infra.android.ui.ArrayDataModel;
import com.nu.art.infra.android.ui.DurationUtils;
import com.nu.art.infra.android.ui.animations.AnimationV1_BlurBackground;
import com.nu.art.infra.android.ui.animations.AnimationV1_SlideFromBottom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

import ai.over.messages.Activity_Main;
import ai.over.messages.AppHost;
import ai.over.messages.R;
import ai.over.messages.ui.ControllerV1_GenericDialog;
import ai.over.messages.ui.ControllerV1_GenericDialog.DialogModelObject;
import ai.over.messages.ui.settings.Renderer_Setting;
import ai.over.messages.ui.settings.Renderer_SettingTitle;

/**
 * With lazy loading on, Robolectric creates the Application only when the test first reaches for
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FrameworkTest {

	/**
	 * Each test starts the stub server seeded from the messages file, and the teardown stops it,
	 * so no server state carries from one test to the next.
	 */
	@Before
	public void start() throws Exception {
		AppHost.start(0, new File("stubs/server/seed-messages.json"));
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	/**
	 * Runs only the work already due on the main looper, without moving the clock forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void controllerLayersStackAndPop() {
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// After launch, the stack holds the sign-in controller alone, and its button sits under
		// the controller container.
		assertArrayEquals(new String[]{"Controller_SignIn"}, ((BaseActivity) activity).getControllerStack());
		assertNotNull(activity.findViewById(R.id.ControllerContent).findViewById(R.id.on_boarding_button));

		// A one-element array lets the lambda record the view it was called with.
		View[] clicked = {null};
		activity.showDialog(new DialogModelObject().setDialogId(1).setTitle("Title").setPositive("OK", v -> clicked[0] = v));
		// The looper runs before the check, so posted layer work is done when the stack is read.
		idle();
		assertArrayEquals(new String[]{"Controller_SignIn", "ControllerV1_GenericDialog"}, ((BaseActivity) activity).getControllerStack());
		View foreground = activity.findViewById(R.id.ForegroundContent);
		assertEquals("Title", ((TextView) foreground.findViewById(R.id.GenericDialog_Title)).getText().toString());

		// The positive click both calls the listener and removes the dialog layer. The stack drops
		// back to one, the foreground loses the dialog title, and the sign-in button is found
		// again.
		foreground.findViewById(R.id.GenericDialog_ButtonPositive).performClick();
		idle();
		assertNotNull(clicked[0]);
		assertArrayEquals(new String[]{"Controller_SignIn"}, ((BaseActivity) activity).getControllerStack());
		assertNull(foreground.findViewById(R.id.GenericDialog_Title));
		assertNotNull(activity.findViewById(R.id.on_boarding_button));

		// Back pressed with only the sign-in layer left finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** A dialog layer with no layer behind it, as the transitions get it; run alone, then each transition ends. */
	@Test
	public void transitionsShowTheLayerAndEnd() {
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().visible().get();
		// The layer is built directly and never pushed on the activity's stack, so each transition
		// gets it with null as the other layer.
		BaseActivity.ControllerLayer<?> layer = new BaseActivity.ControllerLayer<>(R.id.ForegroundContent, ControllerV1_GenericDialog.class).setParam(new DialogModelObject());
		// createView is called by hand to give the controller a root view inside the foreground
		// container.
		layer.getController().createView(activity.getLayoutInflater(), activity.findViewById(R.id.ForegroundContent));
		View root = layer.getController().getRootView();
		// Counts end callbacks; four transitions run below, and the final check expects all four
		// to have ended.
		int[] ended = {0};
		Animation.AnimationListener listener = new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				ended[0]++;
			}
		};

		// the blurred background on a child of the layer's root: the whole layer fades in
		new AnimationV1_BlurBackground(R.id.GenericDialog_Title, activity.findViewById(android.R.id.content)).animateIn(null, layer, listener);
		// One second of device time lets the fade finish. Alpha 1 on the root shows the whole
		// layer faded in, though the blur was set on its title child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1F, root.getAlpha(), 0);

		Interpolator linear = new LinearInterpolator();
		new AnimationV1_SlideFromBottom(linear).animateIn(null, layer, listener);
		// The given interpolator is handed straight to the root's view animator.
		assertSame(linear, root.animate().getInterpolator());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The boolean variant is run in and then out on the same layer, each given a second of
		// device time to end.
		new AnimationV1_SlideFromBottom(true).animateIn(null, layer, listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		new AnimationV1_SlideFromBottom(true).animateOut(layer, null, listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, ended[0]);
	}

	@Test
	public void adapterBindsRenderersAndClicks() {
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// The items are added title first, then setting, which fixes the row order checked below.
		ArrayDataModel<Object> model = new ArrayDataModel<>(Renderer_Setting.SettingsItem.class, Renderer_SettingTitle.SettingTitleItem.class);
		model.addAll(new Renderer_SettingTitle.SettingTitleItem("Account"), new Renderer_Setting.SettingsItem("Log out", R.color.white));
		@SuppressWarnings("unchecked")
		GenericRecyclerAdapter<Object> adapter = new GenericRecyclerAdapter<>(Renderer_Setting.class, Renderer_SettingTitle.class);
		adapter.setDataModelResolver(() -> model);
		int[] clicked = {-1};
		// The listener records the clicked adapter position; -1 means no click yet.
		adapter.setItemClickedListener((a, v, position) -> clicked[0] = position);
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		((ViewGroup) activity.findViewById(R.id.ForegroundContent)).addView(list);
		// Attaching the list and idling lets layout run, which creates the two row views checked
		// next.
		idle();

		assertEquals(2, list.getChildCount());
		assertEquals("Account", ((TextView) list.getChildAt(0).findViewById(R.id.title1)).getText().toString());
		assertEquals("Log out", ((TextView) list.getChildAt(1).findViewById(R.id.title1)).getText().toString());
		list.getChildAt(1).performClick();
		assertEquals(1, clicked[0]);
	}

	@Test
	public void durationAndServerDateFormats() {
		// 65,000 ms is 1 min 5 s. 3,909,000 ms is 65 min 9 s, so the minutes field goes past 59
		// instead of rolling into hours.
		assertEquals("01:05", Tools.getDurationAsString("mm:ss", 65_000));
		assertEquals("65:09", Tools.getDurationAsString("mm:ss", 3_909_000L));
		// Under an hour only minutes show. From an hour on, the display gives hours and
		// zero-padded minutes, e.g. 65 min gives 1h 05min and 600 min gives 10h 00min.
		assertEquals("5min", DurationUtils.getDurationDisplayString(5 * 60_000L));
		assertEquals("1h 05min", DurationUtils.getDurationDisplayString(65 * 60_000L));
		assertEquals("10h 00min", DurationUtils.getDurationDisplayString(600 * 60_000L));
		assertEquals("30min", DurationUtils.getDurationDisplayString(30 * 60_000L));

		// The default zone is switched for the conversion and restored in finally, so later tests
		// keep the JVM's zone even if an assertion fails.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// On that day New York is five hours behind UTC, so 14:07 becomes 09:07, and the
			// fraction .12 is kept as written.
			String local = Tools.Convert_UTC_to_Local("2019-03-05T14:07:09.12");
			assertEquals("2019-03-05T09:07:09.12", local);
			// The local string is parsed back in the same zone. The epoch value ends in 012, so
			// the two fraction digits are read as 12 ms, not 120.
			assertEquals(1551794829012L, Tools.getDateNoZone(local).getTime());
			// Unparseable input comes back unchanged from the conversion and as null from the
			// parser.
			assertEquals("garbage", Tools.Convert_UTC_to_Local("garbage"));
			assertNull(Tools.getDateNoZone("garbage"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
