/*
 * Checks the weather parsers and the Locations lookup on inline XML fed through a pull parser,
 * after @Before gives DataProvider a disk cache folder. Day forecasts come from
 * LongtermCityForecastProvider, and current per-city ones come from
 * CurrentCountryForecastsProvider keyed by city id. Locations is built from the weatherLocations
 * string array.
 */
package weather;

import android.content.res.Resources;
import android.util.SparseArray;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import util.DataProvider;

import vesti.bg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

	private Resources res;

	@Before
	public void cache() {
		res = RuntimeEnvironment.getApplication().getResources();
		DataProvider.setDiskCacheDir(RuntimeEnvironment.getApplication().getCacheDir());
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}

	@Test
	public void theNowBlockLeavesTheDaysAlone() throws Exception {
		// The now block is not taken as a day, so two days result. Missing or unusable fields fall
		// back: no desc gives null, no min gives Integer.MIN_VALUE and a max of "-" gives
		// Integer.MAX_VALUE.
		ArrayList<LongtermForecast> days = new LongtermCityForecastProvider(res, 1, true).parseXML(parser("<weather>"
				+ "<day1><name>Петък</name><sky>2</sky><min>1</min><max>5</max><desc>ясно</desc></day1>"
				+ "<day2><name>Събота</name><sky>4</sky><max>-</max></day2>"
				+ "<now><sky>9</sky><temp>4</temp><desc>дъжд</desc></now></weather>"));
		assertEquals(2, days.size());
		assertEquals("Петък", days.get(0).getDate());
		assertEquals(1, days.get(0).getMinTemp());
		assertEquals(5, days.get(0).getMaxTemp());
		assertEquals("4", days.get(1).getIconId());
		assertNull(days.get(1).getDescription());
		assertEquals(Integer.MIN_VALUE, days.get(1).getMinTemp());
		assertEquals(Integer.MAX_VALUE, days.get(1).getMaxTemp());
	}

	@Test
	public void aRepeatedCityKeepsItsLastForecast() throws Exception {
		// City 1 appears twice, and the later block replaces the earlier one (temp 7, icon 5), so
		// the array holds two keys; city 2 has no sky.
		SparseArray<ShorttermForecast> cities = new CurrentCountryForecastsProvider(res, true).parseXML(parser("<weather>"
				+ "<city id=\"1\"><sky>3</sky><temp>3</temp></city><city id=\"2\"><temp>1</temp></city>"
				+ "<city id=\"1\"><sky>5</sky><temp>7</temp></city></weather>"));
		assertEquals(2, cities.size());
		assertEquals(7, cities.get(1).getTemp());
		assertEquals("5", cities.get(1).getIconId());
		assertEquals(1, cities.get(2).getTemp());
	}

	/**
	 * Only the coordinates are set, with no time, since the lookup uses position alone.
	 */
	private static android.location.Location at(double latitude, double longitude) {
		android.location.Location location = new android.location.Location("test");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void locationsFindTheNearestWithin500kmSortTheirNamesAndGiveIdsByName() {
		Locations locations = Locations.getInstance(res.getStringArray(R.array.weatherLocations));
		assertEquals(100727011, locations.getNearestLocationTo(at(44.8, 20.46)).getId());
		assertEquals(100732770, locations.getNearestLocationTo(at(42.45, 27.6)).getId());
		// A point beyond the distance bound gets null rather than the closest city.
		assertNull(locations.getNearestLocationTo(at(48.85, 2.35)));
		assertEquals(Arrays.asList("Бургас", "Варна", "Плевен", "Пловдив", "Русе", "София"), Arrays.asList(locations.getLocationNames()));
		// Names map back to their ids, and a name not in the array gives -1.
		assertEquals(100726050, locations.getLocationIdByName("Варна"));
		assertEquals(-1, locations.getLocationIdByName("Виена"));
	}
}
