/*
 * Builds a PortalServer and sets it as the proxy, then resolves the launcher activity from the
 * manifest and starts it. It waits for the feed, prints the title, header, date and row titles,
 * and draws the decor view into a bitmap saved as PNG. The server is stopped whatever happens.
 */
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: mvn -q test -Dtest=Launcher. Serves the portal's sample data (or the folder that
 * -Dportal.data names), starts the manifest's launcher activity, prints what its screen shows and
 * saves a screenshot as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		// The portal.data system property picks the data folder; without it, the sample data is
		// served.
		PortalServer portal = new PortalServer(new File(System.getProperty("portal.data", PortalServer.SAMPLE_DATA.getPath())));
		portal.useAsProxy();
		try {
			// The intent is limited to the app's package, so get(0) is the app's own launcher; it
			// throws if the manifest declares none.
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
			// The class is loaded by its manifest name, so no activity is named here; asSubclass
			// throws if that class is not an Activity.
			Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();

			ListView rows = (ListView) activity.findViewById(vesti.bg.R.id.feedListView);
			// The wait lasts until the loading bar hides and the list has rows, or 20 s pass; a
			// timeout just ends the loop without failing.
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
					&& (activity.findViewById(vesti.bg.R.id.loadingbar).getVisibility() == View.VISIBLE || rows.getCount() == 0);) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(50);
			}
			// Three more seconds of idling always run, so thumbnails and other delayed work can
			// settle before printing and drawing.
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(50);
			}

			System.out.println("== " + activity.getTitle());
			System.out.println(((TextView) activity.findViewById(vesti.bg.R.id.headerTitle)).getText());
			System.out.println(((TextView) activity.findViewById(vesti.bg.R.id.today)).getText());
			for (int i = 0; i < rows.getCount(); i++) {
				System.out.println(" * " + ((feed.FeedItem) rows.getItemAtPosition(i)).getTitle());
			}

			View screen = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's size as laid out under the w360dp-h640dp-xhdpi
			// qualifiers.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File png = new File("target/screenshot.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			// Stopping in finally releases the server even when a step throws.
			portal.stop();
		}
	}
}
