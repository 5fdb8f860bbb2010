/*
 * Exercises the exchange-rate and weather screens through the AppTestCase helpers. Each test opens
 * an activity with start, waits with loaded, then reads views and app-wide state. The rates test
 * checks the row order and row text. It then checks that a second start reuses the list the
 * application holds, that a refresh replaces that list, and that a failing refresh after
 * portalDown hides the rates behind an error dialog. The weather tests check the forecast row,
 * touches on day items and on the map, the city selector, and the GPS button's toasts, all through
 * Robolectric shadows.
 */
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableRow;

import feed.ExchangeRate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.AppSettings;

import vesti.bg.ExchangeRateActivity;
import vesti.bg.NewsApp;
import vesti.bg.R;
import vesti.bg.WeatherActivity;

import weather.LongtermForecast;

import widget.WeatherLongtermForecastItem;
import widget.WeatherMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherRatesJobsTest extends AppTestCase {

	/**
	 * Sends only an ACTION_DOWN at view-local x, y with zero event times and no ACTION_UP, so the
	 * views under test are expected to react to the press alone.
	 */
	private static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void ratesListFavouredFirstCachedRefreshedAndFailing() throws Exception {
		ExchangeRateActivity rates = start(ExchangeRateActivity.class, new Intent());
		loaded(rates);
		ListView list = (ListView) rates.findViewById(R.id.currencylist);
		assertEquals(View.VISIBLE, rates.findViewById(R.id.exchangeWrapper).getVisibility());
		// Every adapter item is collected by currency id, so the whole order is compared and not
		// just the first row.
		String[] ids = new String[list.getCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((ExchangeRate) list.getItemAtPosition(i)).getCurrencyId();
		}
		assertEquals(Arrays.asList("USD", "EUR", "GBP", "AUD", "CHF", "JPY"), Arrays.asList(ids));
		// getChildAt counts laid-out rows, so child 0 is the USD row only while the list is
		// scrolled to the top.
		View usd = list.getChildAt(0);
		assertEquals("1", text(usd, R.id.currencyunit));
		assertEquals("USD", text(usd, R.id.currencyid));
		assertEquals("Щатски долар", text(usd, R.id.currencyname));
		assertEquals("1.6623 лв.", text(usd, R.id.currencyvalue));

		// The held list is kept so that assertSame and assertNotSame can tell reuse from a new
		// download by identity, whatever the contents.
		ArrayList<ExchangeRate> cached = ((NewsApp) app).getCurrencies();
		ExchangeRateActivity again = start(ExchangeRateActivity.class, new Intent());
		// With no loading bar on the second start, and the same list object afterwards, the cached
		// rates were shown without a download.
		assertEquals(View.GONE, again.findViewById(R.id.loadingbar).getVisibility());
		assertSame(cached, ((NewsApp) app).getCurrencies());
		// A refresh is expected to build a new list object even when the rates are unchanged.
		shadowOf(again).clickMenuItem(R.id.menu_refresh);
		loaded(again);
		assertNotSame(cached, ((NewsApp) app).getCurrencies());

		// After portalDown the next refresh must not leave the old rows up: the rates wrapper goes
		// to GONE and the download-error dialog is the latest one.
		portalDown();
		shadowOf(again).clickMenuItem(R.id.menu_refresh);
		loaded(again);
		assertEquals(View.GONE, again.findViewById(R.id.exchangeWrapper).getVisibility());
		assertEquals(again.getString(R.string.message_downloaderror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * A fixed 360x640 dp screen at xhdpi gives the layout a known size, which the on-screen check
	 * and the dp-to-pixel map touch depend on.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void weatherShowsMapAndDaysDescribesThemAndSwitchesCity() throws Exception {
		WeatherActivity weather = start(WeatherActivity.class, new Intent());
		loaded(weather);
		assertEquals("София", text(weather, R.id.weather_city_name));
		TableRow days = (TableRow) weather.findViewById(R.id.forecasts);
		// Days are read from index 1 on: child 1 is the first day (Четвъртък) and child 5 the
		// fifth (Понеделник).
		assertEquals(6, days.getChildCount());
		LongtermForecast first = ((WeatherLongtermForecastItem) days.getChildAt(1)).getLongtermForecast();
		assertEquals("Четвъртък", first.getDate());
		assertEquals(-2, first.getMinTemp());
		assertEquals(5, first.getMaxTemp());
		assertEquals("Понеделник", ((WeatherLongtermForecastItem) days.getChildAt(5)).getLongtermForecast().getDate());
		// The fifth day's forecast, drawn centred in its item, ends within the screen.
		View monday = days.getChildAt(5);
		// The background is drawn centred, so with left L and width w its right edge is L + (w +
		// back) / 2; for example L 250, w 50 and back 90 give 320, which must not pass the
		// wrapper's width.
		int back = weather.getResources().getDrawable(R.drawable.wforecast_back).getIntrinsicWidth();
		assertTrue(monday.getLeft() + (monday.getWidth() + back) / 2 <= weather.findViewById(R.id.mainWrapper).getWidth());

		View friday = days.getChildAt(2);
		// The touch lands at the item's horizontal centre, 10 px from its top; the panel then
		// joins the day name and sky text with " - ".
		touch(friday, friday.getWidth() / 2, 10);
		assertEquals(View.VISIBLE, weather.findViewById(R.id.weatherDescWrapper).getVisibility());
		assertEquals("Петък - сняг", text(weather, R.id.description));

		// Sofia's icon stands at (59, 100) dp on the centred map.
		WeatherMap map = (WeatherMap) weather.findViewById(R.id.weathermap);
		float density = weather.getResources().getDisplayMetrics().density;
		// The map image is centred, so its left edge is (view width - image width) / 2, and the dp
		// offsets are scaled by density (2 at xhdpi); a 700 px view with a 600 px image gives x =
		// 50 + 118 = 168 and y = 200.
		touch(map, (map.getWidth() - weather.getResources().getDrawable(R.drawable.weathermap).getIntrinsicWidth()) / 2 + 59 * density, 100 * density);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("София", shadowOf(info).getTitle().toString());
		assertEquals("Облачно в София", shadowOf(info).getMessage().toString());

		weather.findViewById(R.id.weather_cityselector).performClick();
		ShadowAlertDialog cities = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The selector lists the names sorted; index 3 is Пловдив, which becomes the saved weather
		// location once it has loaded.
		assertEquals("[Бургас, Варна, Плевен, Пловдив, Русе, София]", Arrays.toString(cities.getItems()));
		cities.clickOnItem(3);
		loaded(weather);
		assertEquals("Пловдив", text(weather, R.id.weather_city_name));
		assertEquals(100728193, AppSettings.getWeatherLocation(weather));
		// days was looked up before the switch, so the same TableRow is expected to be refilled
		// with the new city's forecasts.
		assertEquals("Неделя", ((WeatherLongtermForecastItem) days.getChildAt(4)).getLongtermForecast().getDate());

		// Forecasts are held per location id; the refresh must replace the held map for that id
		// with a new object.
		HashMap<String, Object> shown = ((NewsApp) app).getWeatherForLocation(100728193);
		shadowOf(weather).clickMenuItem(R.id.menu_refresh);
		loaded(weather);
		assertNotSame(shown, ((NewsApp) app).getWeatherForLocation(100728193));
	}

	@Test
	public void gpsLoadsTheNearestCityAndTellsWhenItCannot() throws Exception {
		WeatherActivity weather = start(WeatherActivity.class, new Intent());
		loaded(weather);
		LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		View gps = weather.findViewById(R.id.gpsposition);
		gps.performClick();
		// Pressing the button first shows the progress toast, before any fix arrives.
		assertEquals(weather.getString(R.string.weather_gps_progress), ShadowToast.getTextOfLatestToast());
		shadowOf(locationManager).simulateLocation(at(42.2, 24.6));
		loaded(weather);
		idleUntil(() -> "Пловдив".equals(text(weather, R.id.weather_city_name)));

		gps.performClick();
		// No listed city is near enough to this fix, so the fail toast is expected instead of a
		// city change.
		shadowOf(locationManager).simulateLocation(at(48.85, 2.35));
		idle(10);
		assertEquals(weather.getString(R.string.weather_gps_fail), ShadowToast.getTextOfLatestToast());
		// From this count, one press with GPS disabled must add two toasts, the progress one and
		// then the fail one, which is the latest.
		int toasts = ShadowToast.shownToastCount();
		gps.performClick();
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle(10);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(weather.getString(R.string.weather_gps_fail), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each fix carries the GPS provider name and the current time as its timestamp.
	 */
	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
