import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.DataProvider;
import util.DrawableCache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the portal stand-in with its sample data, with fresh caches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static PortalServer portal;
	protected Application app;

	@Before
	public void servePortal() throws IOException {
		if (portal == null) {
			portal = new PortalServer(PortalServer.SAMPLE_DATA);
		}
		portal.useAsProxy();
		app = RuntimeEnvironment.getApplication();
		DataProvider.setDiskCacheDir(app.getCacheDir());
		DrawableCache.setDiskCacheDir(app.getCacheDir());
		DrawableCache.getInstance().finish();
	}

	/** The portal can't be reached, and nothing is cached on disk. */
	protected static void portalDown() throws IOException {
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		DataProvider.setDiskCacheDir(Files.createTempDirectory("nocache").toFile());
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			idle(50);
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the screen's download to end */
	protected static void loaded(Activity activity) throws InterruptedException {
		idleUntil(() -> activity.findViewById(vesti.bg.R.id.loadingbar).getVisibility() != View.VISIBLE);
	}

	/** Lets the flip end and gives the screen it opened */
	protected static Intent flipped(Activity from) {
		idle(400);
		return shadowOf(from).getNextStartedActivity();
	}
}
