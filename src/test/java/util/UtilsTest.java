/*
 * Checks util helpers against Robolectric's application. The tests cover cache file names built
 * from URLs, date formatting in Bulgarian, weather icon lookup by id, DataProvider's reuse of its
 * disk copy until it ages out, and a GPSLocationProvider that answers repeated requests while GPS
 * is off.
 */
package util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import vesti.bg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void fileNamesAreStablePerUrlAndDistinctBetweenUrls() throws Exception {
		URL a = new URL("http://www.newsportal.example/images/1.png");
		// Equal URLs, even as separate objects, give the same name, different URLs give different
		// names, and the prefix stays in front.
		assertEquals(Utils.getFileNamefromURL("image_", a), Utils.getFileNamefromURL("image_", new URL(a.toString())));
		assertNotEquals(Utils.getFileNamefromURL("image_", a), Utils.getFileNamefromURL("image_", new URL("http://www.newsportal.example/images/2.png")));
		assertTrue(Utils.getFileNamefromURL("image_", a).startsWith("image_"));
	}

	@Test
	public void datesReadWithAndWithoutTheTimeOfDay() {
		Calendar c = Calendar.getInstance();
		// Without the time flag the 09:05 set here is left out; with it, the time follows the date
		// as 21:30.
		c.set(2026, Calendar.DECEMBER, 16, 9, 5);
		assertEquals("Сряда, 16 декември 2026", Utils.getFormattedDate(app.getResources(), c.getTime(), false));
		c.set(2027, Calendar.JANUARY, 3, 21, 30);
		assertEquals("Неделя, 3 януари 2027 21:30", Utils.getFormattedDate(app.getResources(), c.getTime(), true));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void weatherIconIsTheNumberedEntryOfItsArray() {
		Resources res = app.getResources();
		assertTrue(Utils.getWeatherIcon(res, "5").getBitmap().sameAs(((BitmapDrawable) res.getDrawable(R.drawable.wicon_5)).getBitmap()));
		assertFalse(Utils.getWeatherIcon(res, "5").getBitmap().sameAs(((BitmapDrawable) res.getDrawable(R.drawable.wicon_4)).getBitmap()));
	}

	@Test
	public void dataProviderReusesItsDiskCopyUntilItExpires() throws Exception {
		File dir = Files.createTempDirectory("portal").toFile();
		final File doc = new File(dir, "doc.xml");
		Files.write(doc.toPath(), "<v>1</v>".getBytes(StandardCharsets.UTF_8));
		DataProvider.setDiskCacheDir(dir);
		// 60000 acts as the cache lifetime in ms: the file rewritten to 2 still reads 1, and only
		// once the disk copy is aged by 61 s does 2 come through.
		DataProvider<String> provider = new DataProvider<String>(app.getResources(), 60000) {
			protected String buildUrl() {
				return doc.toURI().toString();
			}

			protected String parseXML(XmlPullParser parser) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
				// nextTag moves to <v> and nextText returns its text, "1" or "2".
				parser.nextTag();
				return parser.nextText();
			}
		};
		assertEquals("1", provider.obtainData());
		Files.write(doc.toPath(), "<v>2</v>".getBytes(StandardCharsets.UTF_8));
		assertEquals("1", provider.obtainData());
		// The disk copy is named data_ plus the md5 of the URL, inside the folder given to
		// setDiskCacheDir.
		new File(dir, "data_" + Utils.md5(doc.toURI().toString())).setLastModified(System.currentTimeMillis() - 61000);
		assertEquals("2", provider.obtainData());
	}

	@Test
	public void theNetworkAllowanceBelongsToOneRequest() throws Exception {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GPSLocationProvider provider = new GPSLocationProvider(null, app);
		// With GPS disabled, obtainLocation still returns true on two request-and-stop rounds in a
		// row, so stopping one request leaves the next one able to start.
		for (int i = 0; i < 2; i++) {
			assertTrue(provider.obtainLocation());
			provider.stopProvider();
		}
		// TIMEOUT is read by reflection and must equal 15 * 1000.
		Field timeout = GPSLocationProvider.class.getDeclaredField("TIMEOUT");
		timeout.setAccessible(true);
		assertEquals(15 * 1000, timeout.getInt(null));
	}
}
