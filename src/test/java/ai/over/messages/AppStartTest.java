package ai.over.messages;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

	@Before
	public void start() throws Exception {
		AppHost.start(0, new File("stubs/server/seed-messages.json"));
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	@Test
	public void launcherShowsSignIn() {
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		assertNotNull(activity.findViewById(R.id.ControllerContent));
	}
}
