/*
 * Checks resources against the source tree. Every layout that a Java or Kotlin file under
 * src/main/java names through R.layout must inflate. Every R.id that file names must be found in
 * one of those layouts or in one of the HOST_LAYOUTS. A second test inflates the code-validation
 * layout and builds a SeparatedEditText from attributes to check how many cells it creates.
 */
package ai.over.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.nu.art.infra.android.ui.widget.SeparatedEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LayoutsTest {

	/** Ids a screen's code reaches in the hosting activity or a parent screen, not in its own layout. */
	private static final String HOST_LAYOUTS = "activity__main controller_main_screen controller_v1__generic_dialog";

	@Before
	public void start() throws Exception {
		AppHost.start(0, null);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	private static TreeSet<String> names(String text, String kind) {
		TreeSet<String> names = new TreeSet<>();
		// The lookbehind skips android.R references, so only the app's own resources are
		// collected, and the TreeSet drops repeats. For example, "R.id.tabs, android.R.id.list"
		// with kind id yields {tabs}.
		Matcher m = Pattern.compile("(?<!android\\.)R\\." + kind + "\\.(\\w+)").matcher(text);
		while (m.find())
			names.add(m.group(1));
		return names;
	}

	private static View inflate(Context context, String layout) {
		// getIdentifier gives 0 for a name with no resource, and inflating 0 throws, which fails
		// the test.
		int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
		// The layout is attached to a throwaway FrameLayout, so its root's layout params resolve.
		// With attachToRoot true, the returned view is that FrameLayout.
		return LayoutInflater.from(context).inflate(id, new FrameLayout(context), true);
	}

	/** Every layout a source file names inflates, and holds every id that file looks up. */
	@Test
	public void layoutsHoldTheIdsTheirCodeLooksUp() throws IOException {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		// The app theme is applied before any inflation, so themed attributes in the layouts
		// resolve.
		context.setTheme(R.style.AppTheme);
		List<View> hosts = new ArrayList<>();
		for (String host : HOST_LAYOUTS.split(" "))
			hosts.add(inflate(context, host));
		List<String> missing = new ArrayList<>();
		int checked = 0;
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().matches(".*\\.(kt|java)$"))::iterator) {
				String text = new String(Files.readAllBytes(file), "UTF-8");
				// Each file's roots start as the host layouts, plus the layouts the file names
				// itself.
				List<View> roots = new ArrayList<>(hosts);
				for (String layout : names(text, "layout")) {
					roots.add(inflate(context, layout));
					checked++;
				}
				// Files that name no layout of their own are not checked for ids.
				if (roots.size() == hosts.size())
					continue;
				for (String id : names(text, "id")) {
					int resId = context.getResources().getIdentifier(id, "id", context.getPackageName());
					// An id with no resource gives resId 0, which no root matches, so it is
					// reported as missing.
					if (roots.stream().noneMatch(root -> resId != 0 && root.findViewById(resId) != null))
						missing.add(file.getFileName() + ": " + id);
				}
			}
		}
		// Fails if the walk found almost no layouts, for example when run from a directory other
		// than the module root. Without this check, an empty walk would pass with nothing missing.
		assertTrue(checked > 50);
		// Comparing with an empty list prints every missing file and id in the failure message.
		assertEquals(new ArrayList<String>(), missing);
	}

	@Test
	public void separatedEditTextBuildsItsCellsFromXml() {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		context.setTheme(R.style.AppTheme);
		SeparatedEditText cells = inflate(context, "controller_v1__code_validation").findViewById(R.id.separated_text_edit);
		assertEquals(4, cells.getChildCount());
		// Builds a view from an attribute set with cells set to 6, with no layout file involved.
		SeparatedEditText six = new SeparatedEditText(context, Robolectric.buildAttributeSet().addAttribute(R.attr.cells, "6").build());
		assertEquals(6, six.getChildCount());
		// The sixth cell holds an EditText that findViewById reaches by id 5.
		assertTrue(six.getChildAt(5).findViewById(5) instanceof EditText);
	}
}
