package ai.over.messages;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Browser;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/**
 * The start: the host's part only. Starts the replacement server (or uses -Dstart.server), launches
 * Activity_Main with the intent the -D properties describe, prints the controller stack and the
 * visible texts, and saves target/start.png. Not a test: run it with -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String url = System.getProperty("start.server");
		if (url == null)
			url = AppHost.start(Integer.getInteger("start.port", 8080), new File("stubs/server/seed-messages.json")).baseUrl();
		else
			AppHost.point(url = url.endsWith("/") ? url : url + "/");
		System.out.println("[start] server " + url);

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String data = System.getProperty("start.data");
		if (data != null) // a link opened from a browser, which names itself in the extras
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).addCategory(Intent.CATEGORY_BROWSABLE)
				.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.browser");
		for (String key : new String[] {"channel", "welcomeMessage", "sessionId", "callerId"})
			if (System.getProperty("start." + key) != null) // the live-call notification's extras
				intent.putExtra(key, System.getProperty("start." + key));
		intent.setClassName(AppHost.app().getPackageName(), Activity_Main.class.getName());

		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		loadPages(decor);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // lets animations and typing end

		System.out.println("[start] controllers: " + Ui.stack(activity));
		printTexts(decor);

		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] window saved to " + png.getAbsolutePath());
	}

	/** What the platform's WebView does with a page: fetches it, then tells the client it started and finished. */
	private static void loadPages(View view) throws Exception {
		if (view instanceof WebView) {
			WebView web = (WebView) view;
			String url = shadowOf(web).getLastLoadedUrl();
			if (url == null || !url.startsWith("http"))
				return;
			try (InputStream in = new URL(url).openStream()) {
				System.out.println("[start] page " + url + " (" + in.readAllBytes().length + " bytes)");
			}
			web.getWebViewClient().onPageStarted(web, url, null);
			web.getWebViewClient().onPageFinished(web, url);
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				loadPages(((ViewGroup) view).getChildAt(i));
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[start] text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
